package ooxml.opc;

/**
 * The name of a part in an OPC package, such as "/xl/workbook.xml". Part names are equal when
 * they differ only in the case of ASCII letters. Made by PartNameFactory, which checks the syntax.
 */
public final class PartName {

    private final String name;
    /** the name with ASCII letters in lower case, for equals and hashCode */
    private final String key;

    /**
     * The syntax is not checked here; PartNameFactory checks it.
     */
    PartName(String name) {
        this.name = name;
        char[] chars = name.toCharArray();
        for (int i = 0; i < chars.length; i++) {
            // Only A to Z are folded: "/XL/Workbook.xml" equals "/xl/workbook.xml", but other
            // letters stay case-sensitive.
            if (chars[i] >= 'A' && chars[i] <= 'Z')
                chars[i] += 'a' - 'A';
        }
        this.key = new String(chars);
    }

    /** The part name as written, such as "/xl/workbook.xml". */
    public String getName() {
        return name;
    }

    public boolean equals(Object obj) {
        return obj instanceof PartName && key.equals(((PartName) obj).key);
    }

    public int hashCode() {
        return key.hashCode();
    }
}
