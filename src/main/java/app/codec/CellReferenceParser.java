package app.codec;

import R.CellPosition;
import R.CellRange;
import R.CopyableObject;

/**
 * <p>
 * Supplies methods that translate A1-style strings to cell positions and areas.
 * </p>
 * 
 * <p>
 * This class keeps parsing state between calls, so the parsing methods are not static.
 * </p>
 * 
 * @see CellPosition
 * @see CellRange
 */
public class CellReferenceParser {

    /**
     * @param s name of a class
     * @return loaded class, or null if not found
     */
    public static Class classForName(String s) {
        Class newclass = null;
        try {
            // A missing class is printed and null is returned instead of throwing, so callers must
            // check for null.
            newclass = Class.forName(s);
        } catch (ClassNotFoundException e) {
            e.printStackTrace();
        }
        return newclass;
    }

    /**
     * Create an area from an A1-style string
     * 
     * @param s A1-style reference string
     * @return An area corresponding to that reference
     * @exception ReferenceSyntaxException if the string is not a valid reference
     */
    public final CellRange getArea(String s) throws ReferenceSyntaxException {
        /* parse our string to an area */
        boolean flag;
        boolean flag1;
        // Resets the shared parse state, so one instance must not parse from two threads at once.
        position = 0;
        CellRange spreadSheetCursor = new CellRange();
        text = new TextBuffer(s);
        // Either part may be empty: "A:C" has no rows, "1:3" has no columns; the flags record
        // which parts were present.
        flag = parseColumn(spreadSheetCursor, 0);
        flag1 = parseRow(spreadSheetCursor, 0);

        if (position < text.m_nLength && text.m_chars[position] == ':') {
            // A ':' needs at least a column or a row before it.
            if (!flag && !flag1)
                throw new ReferenceSyntaxException();
            position++;

            // The end must have the same parts as the start; "A1:B" fails because the row is
            // missing.
            if (flag) {
                // parse the column
                if (!parseColumn(spreadSheetCursor, 1))
                 // no column
                {
                    throw new ReferenceSyntaxException();
                }
            } else {
                // no column specified for end, so it's the maximum column
                spreadSheetCursor.setCols(0, 0x3fff);
            }

            if (flag1) {
                // parse the row
                if (!parseRow(spreadSheetCursor, 1))
                 // no row
                {
                    throw new ReferenceSyntaxException();
                }
            } else {
                // no row specified for end, so it's the maximum row
                spreadSheetCursor.setRows(0, 0xfffff);
            }
        } else {
            // no : so only a cell reference, not an area
            if (!flag1 || !flag) {
                throw new ReferenceSyntaxException();
            }

            // A single cell becomes a one-by-one area whose end equals its start.
            spreadSheetCursor.setRow2(spreadSheetCursor.getRow1());
            spreadSheetCursor.setCol2(spreadSheetCursor.getCol1());
        }
        // must be the end, or else its not a cell position
        if (position < text.m_nLength) {
            throw new ReferenceSyntaxException();
        }

        return spreadSheetCursor;
    }

    /**
     * Create a cell position from an A1-style reference
     * 
     * @param s A1-style reference string
     * @return Corresponding cell position
     * @exception ReferenceSyntaxException if the string is not a valid cell reference
     */
    public final CellPosition getCell(String s) throws ReferenceSyntaxException {
        CellPosition spreadSheetCursor = new CellPosition();
        text = new TextBuffer(s);
        position = 0;
        if (parseColumn(spreadSheetCursor, 0) && parseRow(spreadSheetCursor, 0) && position >= text.m_nLength) {
            return spreadSheetCursor;
        } else {
            throw new ReferenceSyntaxException();
        }
    }

    /* parsing variables */
    TextBuffer text;

    int position = 0;

    /**
     * Parses the row digits at the current position and stores the zero-based row.
     * 
     * @param spreadsheetcursor target of the parsed row
     * @param i index of the row to set
     * @return true, if a row 1..1048576 was read; otherwise the position is not moved
     */
    private boolean parseRow(CopyableObject spreadsheetcursor, int i) {
        int k = position;
        int j = 0;
        do {
            if (position >= text.m_nLength) {
                break;
            }
            char c = text.m_chars[position];
            if (c <= '9' && c >= '0') {
                // Accumulates decimal digits; "12" gives 12 and is stored as row 11. Past the
                // last row the value is held at 1048577, so long digit runs cannot overflow.
                j = Math.min(j * 10 + (c - '0'), 1048577);
                position++;
            } else {
                break;
            }
        } while (true);

        if (j < 1 || j > 1048576) {
            position = k;
            return false;
        }
        spreadsheetcursor.setRow(i, j - 1);
        return true;
    }

    /**
     * Parses the column letters at the current position and stores the zero-based column.
     * 
     * @param spreadsheetcursor target of the parsed column
     * @param i index of the column to set
     * @return true, if a column A..XFD was read; otherwise the position is not moved
     */
    private boolean parseColumn(CopyableObject spreadsheetcursor, int i) {
        int k = position;
        int j = 0;
        do {
            if (position >= text.m_nLength) {
                break;
            }
            char c = text.m_chars[position];
            if (c >= 'A' && c <= 'Z') {
                // Bijective base 26 with A=1: "AB" gives 1*26+2 = 28, stored as column 27. Case is
                // ignored.
                j = Math.min(j * 26 + (c - 'A') + 1, 16385);
                position++;
            } else if (c >= 'a' && c <= 'z') {
                j = Math.min(j * 26 + (c - 'a') + 1, 16385);
                position++;
            } else {
                break;
            }
        } while (true);
        if (j < 1 || j > 16384) {
            position = k;
            return false;
        }
        spreadsheetcursor.setCol(i, j - 1);
        return true;
    }
}
