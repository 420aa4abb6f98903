/*
 * Tests TokenList, which splits a string at a separator CharToken into items that can be read by
 * index or compared against a TextBuffer. A trailing separator adds no empty item, but two
 * adjacent separators leave an empty one. An empty string gives no items, and an index past the
 * last item throws CellStringException.
 */
package app.codec;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class TokenListTest {

    private TokenList list(String items) {
        WeightTable wt = new WeightTable();
        TokenList list = new TokenList(wt, new CharToken(wt, ';'));
        list.setItems(items);
        return list;
    }

    @Test
    public void splitsAtTheSeparator() throws CellStringException {
        // "ab;cd;" yields two items: the final ';' ends "cd" instead of opening a third item.
        TokenList list = list("ab;cd;");
        assertEquals(2, list.getNrItems());
        assertEquals("ab", list.getItem(0));
        assertEquals("cd", list.getItem(1));
        assertTrue(list.equalsItem(new TextBuffer("cd"), 1));
        // equalsItem compares the whole item, so the prefix "c" does not match "cd".
        assertFalse(list.equalsItem(new TextBuffer("c"), 1));
        assertEquals(0, list("").getNrItems());
    }

    @Test
    public void emptyItemBetweenTwoSeparators() throws CellStringException {
        TokenList list = list("ab;;cd");
        assertEquals("", list.getItem(1));
        assertEquals("cd", list.getItem(2));
    }

    @Test(expected = CellStringException.class)
    public void itemPastTheLastThrows() throws CellStringException {
        // Index 3 is past the two items of "ab;cd".
        list("ab;cd").getItem(3);
    }
}
