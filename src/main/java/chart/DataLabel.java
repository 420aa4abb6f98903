package chart;

import app.codec.CellStringException;
import app.codec.CopyContext;
import app.codec.CopySource;
import app.codec.Copyable;
import app.codec.FormatBase;
import app.codec.PropertyOwner;
import app.codec.ShortCode;

/**
 * Keeps information about data label position and value.
 */
public class DataLabel extends FormatBase {
    /**
     * Property keys for the three data label settings.
     */
    public static final DataLabel.EProperty eType = new DataLabel.EProperty();

    public static final DataLabel.EProperty ePosition = new DataLabel.EProperty();

    public static final DataLabel.EProperty eSeparator = new DataLabel.EProperty();

    /**
     * Position constants carry codes 0 to 11, and positionFromCode maps each code back to its
     * constant.
     */
    public static final EPosition ePositionDefault = new EPosition((short) 0);

    public static final EPosition ePositionOutside = new EPosition((short) 1);

    public static final EPosition ePositionInside = new EPosition((short) 2);

    public static final EPosition ePositionCenter = new EPosition((short) 3);

    public static final EPosition ePositionAxis = new EPosition((short) 4);

    public static final EPosition ePositionAbove = new EPosition((short) 5);

    public static final EPosition ePositionBelow = new EPosition((short) 6);

    public static final EPosition ePositionLeft = new EPosition((short) 7);

    public static final EPosition ePositionRight = new EPosition((short) 8);

    public static final EPosition ePositionAuto = new EPosition((short) 9);

    public static final EPosition ePositionMoved = new EPosition((short) 10);

    public static final EPosition ePositionStacked = new EPosition((short) 11);

    // Data members
    private EPosition position;

    private SeriesFormat owner;

    private int type;

    private String separator;

    private SeriesFormat m_titleSrc;

    public static final class EProperty extends PropertyOwner.EProperty {
        /**
         * position serial number
         */
        private static int positionCounter = 0;

        public int getNextPosition() {
            return positionCounter++;
        }
    }// end EProperty

    public static final class EPosition extends ShortCode {
        // Creates a ShortCode with value v.
        public EPosition(short v) {
            super(v);
        }
    }// end EPosition

    /**
     * Data labels cannot be created or copied through the Copyable interface.
     */
    public Copyable newInstance(CopyContext context) {
        throw new UnsupportedOperationException();
    }

    public void copy(CopySource src, CopyContext context) {
        throw new UnsupportedOperationException();
    }

    public DataLabel(SeriesFormat fmtSrc, SeriesFormat owner) {
        super(fmtSrc);
        this.owner = owner;
        m_titleSrc = fmtSrc;
    }

    /**
     * Only the position is reset here. Type and separator keep their current values.
     */
    public void init() {
        super.init();
        position = ePositionDefault;
    }

    // Returns the type of position such as Outside, Inside, etc. of the data label.
    public EPosition getPosition() {
        return position;
    }

    // Returns the string that contains separation characters used to separate label components.
    public String getSeparator() {
        return separator;
    }

    // Returns the bit pattern of the type to indicate displayed data label components, e.g. category, value, sizes for bubble charts, etc.
    public int getType() {
        return type;
    }

    // Sets position of data labels.
    public void setPosition(EPosition newVal) {
        position = newVal;
        setDefineProp(ePosition, true);
    }

    // Sets the string used for separating data label components of the same label, e.g. category name and percentage or value on a pie chart.
    public void setSeparator(String newValue) {
        separator = newValue;
        setDefineProp(eSeparator, true);

    }

    // Sets the bit pattern of the type to indicate displayed data label components, e.g. category, value, sizes for bubble charts, etc.
    public void setType(int newType) throws CellStringException {
        // Both the type range check and the chart support check must pass before the type is
        // stored. setTypeNoCheck skips both.
        if (!ChartLimits.checkDataLabelType(newType)) {
            throw new CellStringException();
        }
        if (!isTypeSupported(newType)) {
            throw new CellStringException();
        }
        setTypeNoCheck(newType);
    }

    /**
     * Sets position from its short code.
     * @throws CellStringException if the code is unknown
     */
    public void setPosition(short position) throws CellStringException {
        setPosition(positionFromCode(position));
    }

    public void setTypeNoCheck(int newType) {
        type = newType;
        setDefineProp(eType, true);

        // Setting bit 8 unlinks the owner's value format from the data source.
        if ((type & 8) != 0) {
            owner.setValueFormatLinkedToDataSource(false);
        }
    }

    public void validateProperty(PropertyOwner.EProperty prop) throws CellStringException {
        // Only DataLabel.EProperty keys are accepted.
        if (!(prop instanceof DataLabel.EProperty)) {
            throw new CellStringException();
        }
    }

    /**
     * Returns DataLabel.EPosition corresponding to short code.
     * @throws CellStringException if the code is unknown
     */
    protected EPosition positionFromCode(short code) throws CellStringException {
        switch (code) {
            case 0:
                return ePositionDefault;
            case 1:
                return ePositionOutside;
            case 2:
                return ePositionInside;
            case 3:
                return ePositionCenter;
            case 4:
                return ePositionAxis;
            case 5:
                return ePositionAbove;
            case 6:
                return ePositionBelow;
            case 7:
                return ePositionLeft;
            case 8:
                return ePositionRight;
            case 9:
                return ePositionAuto;
            case 10:
                return ePositionMoved;
            case 11:
                return ePositionStacked;
            default:
                throw new CellStringException();
        }
    }

    /**
     * Bit 0x10 needs a chart that uses size values, and bit 8 is refused on charts with axes.
     */
    private boolean isTypeSupported(int type) {
        // Sizes need a chart that uses size values
        if ((type & 0x10) != 0 && !m_titleSrc.getChart().usesSizeValues()) {
            return false;
        }

        // Bit 8 is not allowed on charts that use axes
        if ((type & 8) != 0 && m_titleSrc.getChart().usesAxes()) {
            return false;
        }

        return true;
    }

    /**
     * Loads data members from the given label
     * @throws CellStringException if the label's position code is unknown
     */
    void loadFrom(DataLabel2 label) throws CellStringException {
        // *** Type ***
        if (isUseProp(eType)) {
            setDefineProp(eType, isDefineProp(eType)
                    && type == label.m_sType);
        }
        else {
            setTypeNoCheck(label.m_sType);
        }

        // *** Position ***
        if (isUseProp(ePosition)) {
            setDefineProp(ePosition, isDefineProp(ePosition)
                    && position.getValue() == label.m_sPosition);
        }
        else {
            // An unknown position code throws after the type has already been applied.
            setPosition(positionFromCode(label.m_sPosition));
        }

        // *** Separator ***
        if (isUseProp(eSeparator)) {
            setDefineProp(eSeparator, isDefineProp(eSeparator)
                    && label.equalsSeparator(separator));
        }
        else {
            setSeparator(label.m_separator);
        }
    }

    /**
     * Only properties marked as defined are written to the target label.
     */
    void saveTo(DataLabel2 label) {
        // *** Type ***
        if (isDefineProp(eType)) {
            label.m_sType = (short) type;
        }

        // *** Position ***
        if (isDefineProp(ePosition)) {
            label.m_sPosition = position.getValue();
            // Saving a position also makes the owner's label location fully automatic.
            if (label.owner.hasLabel()) {
                label.owner.getLabelImpl().m_location.setFullyAuto(true);
            }
        }

        // *** Separator ***
        if (isDefineProp(eSeparator)) {
            label.m_separator = separator;
        }
    }
}// end DataLabel
