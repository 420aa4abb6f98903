/*
 * Holds one data label's settings: a bit-field type, a position, an optional separator and custom
 * text. It reports its owner's value text and keeps type bits consistent with the chart. Changing
 * text also clears style state on the owner, and on the series when this label matches the series
 * style label. Equality and init copy the four settings, and owner is remapped during copy.
 */
package chart;

import app.codec.CopyContext;
import app.codec.CopySource;
import app.codec.Copyable;
import app.codec.ModelBase;

public class 
DataLabel2 extends ModelBase
{

    //
    // Data Members
    //
    public short    m_sType;        // Bitwise
    public short    m_sPosition;
    public String   m_separator;
    public String   m_strText; 

    DataLabels   owner;

    //
    // Constructors
    //

    DataLabel2( DataLabels owner ) {
        this.owner = owner;
    }

    protected
    DataLabel2(DataLabel2 src, CopyContext cc) {
        super(src, cc);
    }

    public Copyable
    newInstance(CopyContext cc) {
        return new DataLabel2(this, cc);
    }

    public void
    copy(CopySource src, CopyContext context) {
        DataLabel2 source = (DataLabel2)src;

        m_sType         = source.m_sType;
        m_sPosition     = source.m_sPosition;
        m_separator     = source.m_separator;
        m_strText       = source.m_strText;

        super.copy(src, context);

        owner = (DataLabels)ChartLimits.getDstCopy(source.owner, context);
    }

    public boolean
    equals( DataLabel2 dl )                {
        return m_sPosition == dl.m_sPosition &&
               m_sType == dl.m_sType &&
               equalsSeparator( dl.m_separator ) &&
               equalsText( dl.m_strText )
            ;
    }

    /**
     * Null-aware: two nulls are equal, one null and one string are not, otherwise String.equals
     * decides.
     */
    public boolean
    equalsSeparator( String separator ) {
        return m_separator != null && separator != null
               ? m_separator.equals(separator)
               : m_separator == separator;
    }

    public boolean
    equalsText( String text ) {
        return m_strText != null && text != null
               ? m_strText.equals(text)
               : m_strText == text;
    }


    /**
     * Picks a position from the owner's series type. Codes 0 and 4 depend on stacking: unstacked
     * gives 1, stacked gives 3. Unlisted types give 8, and 13 gives -1.
     */
    public short
    getDefaultPosition() {
        short		pos;

        switch ( owner.getSeriesType() ) {
            case 0:
            case 4:
                pos = !owner.getGroup().doStack()
                      ? (short)1
                      : (short)3;
                break;

            case 2:
            case 3:
            case 7:
            case 11:
            case 12:
                pos = 3;
                break;

            case 6:
            case 10:
                pos = 9;
                break;

            case 13:
                pos = -1;
                break;

            default:
                pos = 8;
        }
        return pos;
    }

    public void
    init() {
        m_sPosition = 0;

        m_sType = 0;

        m_separator = null;

        m_strText   = null;

    }


    public void
    init(DataLabel2 source) {

        m_sType      =  source.m_sType;
        m_sPosition  =  source.m_sPosition;
        m_separator  =  source.m_separator;
        m_strText    =  source.m_strText;
    }

    public short getPosition()
    {
        return m_sPosition;
    }

    /**
     * The text is built from the owner's value at the owner's index, not from m_strText, and is
     * null while the owner is hidden.
     */
    public String getText()
    {
        return owner.isHidden()
               ? null
               : owner.valueToBuffer(owner.getIndex()).toString();
    }

    /**
     * When this label matches the series' style label, the owner's style is cleared as well;
     * clearStyle then always notifies the owner.
     */
    public void
    setText(String strText, boolean auto) {
        setTextDirect( strText, auto );
        if (equals(owner.getSeries().m_dataLabel.getStyleImpl()))
            owner.clearStyle();
        clearStyle();
    }

    public void
    setTextDirect(String strText, boolean auto) {

        // Auto mode discards strText, so isAutoText is true again.
        m_strText = auto ? null : strText;

        // Custom text on a label with no type bits gets bit 4, so it is not left with an empty
        // type.
        if ( m_strText != null && m_sType == 0 ) {
        	m_sType = 4;
        }
    }

    public boolean
    isAutoText() {
        return m_strText == null;
    }

    public void
    setType( short sType )             {
        m_sType = sType;
    }


    /*--------------------------------------------------------------------------------------*
     * Support
     *--------------------------------------------------------------------------------------*/

   ChartModel getParentSeries()  {
   	return owner.getChartModel();
   }

   void clearStyle() {
   	owner.onStyleChanged();
   }

    /**
     * Bit 0x10 is replaced by bit 4 when the chart uses no size values, and bit 8 is replaced by
     * bit 4 when the chart uses axes. Example: type 0x18 on an axis chart without size values
     * becomes 0x0C, then 0x04. Only m_sType and the parent model's flags are read.
     */
    void adjustType(short labelOptions, short seriesType, boolean update) {

	if ( (m_sType & 0x10) != 0
	     && !getParentSeries().usesSizeValues()) {
	    m_sType &= 0xffef;
	    m_sType |= 4;
	}

	if (hasAxisOnlyType()) {
	    m_sType &= 0xfff7;
	    m_sType |= 4;
	}
    }

    boolean hasAxisOnlyType() {
    	return (m_sType & 8) != 0
    		&& getParentSeries().usesAxes();
    }

}
