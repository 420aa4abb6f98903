/*
 * Maps numeric message ids for cell, format, print, clipboard, object and protection messages to
 * texts, using two parallel static arrays. In resourceKeys, each entry's trailing comment numbers
 * it, counting up from the base 1073741824. In resourceValues, each entry's inline label names the
 * key at the same position. The class allocates one resource id when it is initialised and gives
 * it to the ResourceFile constructor of each instance. getResourceData turns a message id into an
 * array position through lookupIndex with the same base, and answers null when that position falls
 * outside resourceValues.
 */
package app.codec;

/**
 * The message table of the cell, format, print and protection errors. Keys only: the texts are blank.
 */
public class CellFormat extends ResourceFile implements ResourceFile.UIClassGroup
{
    // Resource keys...
    protected static final String[] resourceKeys = {
        "rscStringGeneric",                            //1073741824
        "rscStringTooLong",                            //1073741825
        "rscFormatGeneric",                            //1073741826
        "",                                            //1073741827
        "rscCellErrorGeneric",                         //1073741828
        "",                                            //1073741829
        "",                                            //1073741830
        "",                                            //1073741831
        "",                                            //1073741832
        "",                                            //1073741833
        "",                                            //1073741834
        "",                                            //1073741835
        "",                                            //1073741836
        "",                                            //1073741837
        "",                                            //1073741838
        "",                                            //1073741839
        "",                                            //1073741840
        "",                                            //1073741841
        "",                                            //1073741842
        "",                                            //1073741843
        "",                                            //1073741844
        "",                                            //1073741845
        "",                                            //1073741846
        "",                                            //1073741847
        "",                                            //1073741848
        "",                                            //1073741849
        "",                                            //1073741850
        "",                                            //1073741851
        "",                                            //1073741852
        "",                                            //1073741853
        "",                                            //1073741854
        "rscNothingToPrint",                           //1073741855
        "rscMarginsDontFit",                           //1073741856
        "rscClipboardGeneric",                         //1073741857
        "rscPrintGeneric",                             //1073741858
        "",                                            //1073741859
        "",                                            //1073741860
        "",                                            //1073741861
        "",                                            //1073741862
        "rscLockedCells",                              //1073741863
        "",                                            //1073741864
        "",                                            //1073741865
        "",                                            //1073741866
        "",                                            //1073741867
        "",                                            //1073741868
        "",                                            //1073741869
        "",                                            //1073741870
        "",                                            //1073741871
        "",                                            //1073741872
        "",                                            //1073741873
        "",                                            //1073741874
        "",                                            //1073741875
        "",                                            //1073741876
        "",                                            //1073741877
        "",                                            //1073741878
        "",                                            //1073741879
        "",                                            //1073741880
        "",                                            //1073741881
        "",                                            //1073741882
        "",                                            //1073741883
        "",                                            //1073741884
        "",                                            //1073741885
        "",                                            //1073741886
        "",                                            //1073741887
        "",                                            //1073741888
        "",                                            //1073741889
        "",                                            //1073741890
        "rscObjectGeneric",                            //1073741891
        "",                                            //1073741892
        "",                                            //1073741893
        "",                                            //1073741894
        "",                                            //1073741895
        "",                                            //1073741896
        "",                                            //1073741897
        "",                                            //1073741898
        "",                                            //1073741899
        "",                                            //1073741900
        "",                                            //1073741901
        "",                                            //1073741902
        "",                                            //1073741903
        "",                                            //1073741904
        "rscSheetIsProtected",                         //1073741905
        "",                                            //1073741906
        "",                                            //1073741907
        "",                                            //1073741908
        "",                                            //1073741909
        "",                                            //1073741910
        "",                                            //1073741911
        "rscGenericCellError",                         //1073741912
        "",                                            //1073741913
        "",                                            //1073741914
        "",                                            //1073741915
        "",                                            //1073741916
        "",                                            //1073741917
        "",                                            //1073741918
        "",                                            //1073741919
        "",                                            //1073741920
        "",                                            //1073741921
        "",                                            //1073741922
        "",                                            //1073741923
        "",                                            //1073741924
        "",                                            //1073741925
        "",                                            //1073741926
        "",                                            //1073741927
        "",                                            //1073741928
        "",                                            //1073741929
        "",                                            //1073741930
        "",                                            //1073741931
        "",                                            //1073741932
        "",                                            //1073741933
        "",                                            //1073741934
        "",                                            //1073741935
        "",                                            //1073741936
        "rscBookIsProtected"                           //1073741937
    };

    /**
     * Set once, when the class is initialised and before any constructor can run, so every
     * CellFormat instance shares this one id instead of taking a new one each time.
     */
    private static int resourceId = allocateId();

    /**
     * Takes no arguments because the whole table lives in the static arrays, so two instances
     * differ in nothing that this class holds.
     */
    public CellFormat()
    {
        // Hands the class-wide id to the ResourceFile constructor, so each instance reports the
        // same id as every other instance of this table.
        super(resourceId);
    }

    /**
     * Answers the text for a message id, or null when the id's position does not fall inside
     * resourceValues; the result depends on lookupIndex and on keeping the two arrays aligned
     * entry for entry.
     */
    public String getResourceData(int nid)
    {
        // The base given here is the number in the first key's trailing comment, the id where both
        // arrays start. If keys or values are added or removed, they must move together in both
        // arrays, or every later label stops matching its position.
        int idx = lookupIndex(nid, 1073741824);
        // The range test turns any position outside the array into null instead of an
        // ArrayIndexOutOfBoundsException. For example, position 4 returns the entry labelled
        // rscCellErrorGeneric, while a position of -1 or one at or past the array's length returns
        // null.
        return idx >= 0 && idx < resourceValues.length ? resourceValues[idx] : null;
    }

    // Resource values...
    private static final String[] resourceValues = {
        /* rscStringGeneric */ "",
        /* rscStringTooLong */ "",
        /* rscFormatGeneric */ "",
        /* unassigned */ "",
        /* rscCellErrorGeneric */ "",
        /* unassigned */ "",
        /* unassigned */ "",
        /* unassigned */ "",
        /* unassigned */ "",
        /* unassigned */ "",
        /* unassigned */ "",
        /* unassigned */ "",
        /* unassigned */ "",
        /* unassigned */ "",
        /* unassigned */ "",
        /* unassigned */ "",
        /* unassigned */ "",
        /* unassigned */ "",
        /* unassigned */ "",
        /* unassigned */ "",
        /* unassigned */ "",
        /* unassigned */ "",
        /* unassigned */ "",
        /* unassigned */ "",
        /* unassigned */ "",
        /* unassigned */ "",
        /* unassigned */ "",
        /* unassigned */ "",
        /* unassigned */ "",
        /* unassigned */ "",
        /* unassigned */ "",
        /* rscNothingToPrint */ "",
        /* rscMarginsDontFit */ "",
        /* rscClipboardGeneric */ "",
        /* rscPrintGeneric */ "",
        /* unassigned */ "",
        /* unassigned */ "",
        /* unassigned */ "",
        /* unassigned */ "",
        /* rscLockedCells */ "",
        /* unassigned */ "",
        /* unassigned */ "",
        /* unassigned */ "",
        /* unassigned */ "",
        /* unassigned */ "",
        /* unassigned */ "",
        /* unassigned */ "",
        /* unassigned */ "",
        /* unassigned */ "",
        /* unassigned */ "",
        /* unassigned */ "",
        /* unassigned */ "",
        /* unassigned */ "",
        /* unassigned */ "",
        /* unassigned */ "",
        /* unassigned */ "",
        /* unassigned */ "",
        /* unassigned */ "",
        /* unassigned */ "",
        /* unassigned */ "",
        /* unassigned */ "",
        /* unassigned */ "",
        /* unassigned */ "",
        /* unassigned */ "",
        /* unassigned */ "",
        /* unassigned */ "",
        /* unassigned */ "",
        /* rscObjectGeneric */ "",
        /* unassigned */ "",
        /* unassigned */ "",
        /* unassigned */ "",
        /* unassigned */ "",
        /* unassigned */ "",
        /* unassigned */ "",
        /* unassigned */ "",
        /* unassigned */ "",
        /* unassigned */ "",
        /* unassigned */ "",
        /* unassigned */ "",
        /* unassigned */ "",
        /* unassigned */ "",
        /* rscSheetIsProtected */ "",
        /* unassigned */ "",
        /* unassigned */ "",
        /* unassigned */ "",
        /* unassigned */ "",
        /* unassigned */ "",
        /* unassigned */ "",
        /* rscGenericCellError */ "",
        /* unassigned */ "",
        /* unassigned */ "",
        /* unassigned */ "",
        /* unassigned */ "",
        /* unassigned */ "",
        /* unassigned */ "",
        /* unassigned */ "",
        /* unassigned */ "",
        /* unassigned */ "",
        /* unassigned */ "",
        /* unassigned */ "",
        /* unassigned */ "",
        /* unassigned */ "",
        /* unassigned */ "",
        /* unassigned */ "",
        /* unassigned */ "",
        /* unassigned */ "",
        /* unassigned */ "",
        /* unassigned */ "",
        /* unassigned */ "",
        /* unassigned */ "",
        /* unassigned */ "",
        /* unassigned */ "",
        /* unassigned */ "",
        /* rscBookIsProtected */ ""
    };
}
