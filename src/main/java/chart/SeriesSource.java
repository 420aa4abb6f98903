package chart;

import app.codec.CellArray;
import app.codec.CopyContext;
import app.codec.CopySource;
import app.codec.Copyable;
import app.codec.ModelBase;

/**
 * Where the values of one series come from: for each coordinate (0 name, 1 values, 2 categories
 * or x values, 3 sizes) a reference formula into the book or literal values.
 */
public class SeriesSource extends ModelBase {
    public static final int eName = 0, eValues = 1, eCategories = 2, eSizes = 3;

    private String name;
    /**
     * One reference and one literal array per coordinate, indexed eName to eSizes. The references
     * are made in the constructor and never null.
     */
    private Reference[] references = new Reference[4];
    private CellArray[] literals = new CellArray[4];

    public SeriesSource() {
        for (int i = 0; i < references.length; i++)
            references[i] = new Reference();
    }

    public Copyable newInstance(CopyContext context) {
        return new SeriesSource();
    }

    public void copy(CopySource source, CopyContext context) {
        SeriesSource src = (SeriesSource) source;
        name = src.name;
        for (int i = 0; i < references.length; i++) {
            references[i].formula = src.references[i].formula;
            // The formula text is copied into this object's own references, while the literal
            // arrays are shared with the source, not cloned.
            literals[i] = src.literals[i];
        }
    }

    /** The literal name, or null when the name comes from a reference or there is none. */
    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public Reference getReference(int coordinate) {
        return references[coordinate];
    }

    /** Sets the reference of a coordinate as formula text (as "Sheet1!$B$2:$B$5"); null clears it. */
    public void setFormula(int coordinate, String formula) {
        references[coordinate].formula = formula;
        // A formula and literals exclude each other: setting one clears the other. Setting null
        // leaves the other as it was.
        if (formula != null)
            literals[coordinate] = null;
    }

    /** Literal values of a coordinate, one row; null when the coordinate has none. */
    public CellArray getValueArray(int coordinate) {
        return literals[coordinate];
    }

    public void setValueArray(int coordinate, CellArray values) {
        literals[coordinate] = values;
        if (values != null)
            references[coordinate].formula = null;
    }

    /** A reference of a series into the book, kept as its formula text. */
    public static class Reference {
        String formula;

        /** The formula text without '='; null when there is no reference. */
        public String getFormula(boolean withSheet) {
            if (formula == null || withSheet)
                return formula;
            // Without the sheet, the text after the last '!' is returned: "Sheet1!$B$2:$B$5" gives
            // "$B$2:$B$5".
            int bang = formula.lastIndexOf('!');
            return bang < 0 ? formula : formula.substring(bang + 1);
        }
    }
}
