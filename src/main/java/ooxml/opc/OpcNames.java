package ooxml.opc;

/**
 * Mapping between the names of the items in a ZIP archive and OPC part names.
 */
public final class OpcNames {

    private OpcNames() {
    }

    /**
     * Gives the part name of a ZIP item: the item name with a leading '/', as in
     * "xl/workbook.xml" to "/xl/workbook.xml". A name that already starts with '/' is kept.
     * @throws IllegalArgumentException if the name is null or empty
     */
    public static String getOPCNameFromZipItemName(String zipItemName) {
        if (zipItemName == null || zipItemName.length() == 0)
            throw new IllegalArgumentException("empty ZIP item name");
        // Nothing else is checked: "xl/" becomes "/xl/", which PartNameFactory rejects.
        return zipItemName.charAt(0) == '/' ? zipItemName : "/" + zipItemName;
    }
}
