package ooxml.opc;

/**
 * Creates PartName objects, checking the part name syntax of the Open Packaging Conventions.
 */
public final class PartNameFactory {

    private PartNameFactory() {
    }

    /**
     * Creates the part name for name. A part name starts with '/', does not end with '/', and its
     * segments are not empty and do not end with '.'; it has no backslash.
     * @throws IllegalArgumentException if name is not a valid part name, as for a folder item
     *         "xl/"
     */
    public static PartName createPartName(String name) {
        // A length of at least 2 rejects "/" on its own.
        if (name == null || name.length() < 2 || name.charAt(0) != '/')
            throw new IllegalArgumentException("Part name must start with '/': " + name);
        if (name.indexOf('\\') >= 0)
            throw new IllegalArgumentException("Part name contains '\\': " + name);
        int start = 1;
        // The test uses <= so that a trailing '/' yields a last, empty segment: for "/xl/", start
        // and end are both 4, and the name is rejected.
        while (start <= name.length()) {
            int end = name.indexOf('/', start);
            if (end < 0)
                end = name.length();
            // empty segment ("//" or a trailing '/') or a segment ending with '.'
            if (end == start || name.charAt(end - 1) == '.')
                throw new IllegalArgumentException("Invalid part name segment: " + name);
            // Stepping past the end of the last segment ends the loop.
            start = end + 1;
        }
        return new PartName(name);
    }
}
