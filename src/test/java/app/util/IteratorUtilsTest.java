/*
 * Exercises IteratorUtils selectors combined by Or, And and Count, and the iterator that select
 * returns.
 */
package app.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;

import org.junit.Test;

public class IteratorUtilsTest {
    /** Or and And ask the selector they decorate and the second one; Count counts what passes. */
    @Test
    public void orAndAndCountSelectorsAskTheSelectorTheyDecorate() {
        IteratorUtils.Selector all = IteratorUtils.Selector.SELECT_ALL, none = IteratorUtils.Selector.SELECT_NONE;
        assertTrue(new IteratorUtils.Selector.Or(none, all).select("x"));
        assertFalse(new IteratorUtils.Selector.And(all, none).select("x"));
        Counter counter = new Counter();
        // Count wraps SELECT_ALL, so both elements pass and the counter ends at 2.
        Iterator it = IteratorUtils.select(Arrays.asList("a", "b").iterator(), new IteratorUtils.Selector.Count(all, counter));
        assertEquals(Arrays.asList("a", "b"), IteratorUtils.addAll(new ArrayList(), it));
        assertEquals(2, counter.get());
    }

    @Test
    public void aSelectIteratorGivesItsNextElementWithoutAskingHasNextFirst() {
        // A null selector lets both elements through, and next works with no prior hasNext call.
        Iterator it = IteratorUtils.select(Arrays.asList("a", "b").iterator(), null);
        assertEquals("a", it.next());
        assertEquals("b", it.next());
        assertFalse(it.hasNext());
    }
}
