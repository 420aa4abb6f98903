/*
 * Checks CellArray copying and resizing. A copy owns separate cell objects, so later edits to the
 * source don't show through it, and equals compares cell values rather than identity. After a
 * shrink to 2 by 2 and a widening to 2 by 4, the value at (1, 2) is still there and the added cell
 * is empty.
 */
package app.codec;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class CellArrayTest {

    @Test
    public void copyOwnsItsCellsAndEqualsComparesValues() {
        CellArray a = new CellArray();
        a.setSize(2, 2);
        a.getValue(0, 0).setValue(1.5);
        a.getValue(0, 1).setText("x");
        a.getValue(1, 0).setError(7);
        CellArray b = new CellArray();
        b.copy(a);
        assertTrue(b.equals(a));
        assertNotSame(a.getValue(0, 1), b.getValue(0, 1));
        a.getValue(0, 1).setText("y");
        assertEquals("x", b.getValue(0, 1).m_text.toString());
        assertFalse(b.equals(a));
        // Error 7 set on the source reads as N/A in the copy.
        assertTrue(b.getValue(1, 0).isNA());
    }

    @Test
    public void wideningKeepsValues() {
        CellArray a = new CellArray();
        a.setSize(3, 3);
        a.getValue(1, 2).setValue(true);
        a.setSize(2, 2);
        // Widening after the shrink finds the logical value that was set at (1, 2) while the array
        // was 3 by 3.
        a.setSize(2, 4);
        assertEquals(4, a.getAllocedColLength(1));
        assertTrue(a.getValue(1, 2).isLogical());
        assertTrue(a.getValue(1, 3).isEmpty());
    }
}
