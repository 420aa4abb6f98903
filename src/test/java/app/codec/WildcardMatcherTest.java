package app.codec;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class WildcardMatcherTest {

    private static boolean matches(String text, String pattern) {
        return new WildcardMatcher().isStringMatching(text, pattern);
    }

    /**
     * '?' takes exactly one character, '*' any run including none; without a star the whole text
     * must match, and the final segment must sit at the end.
     */
    @Test
    public void questionMarkTakesOneCharStarTakesAnyRun() {
        assertTrue(matches("abc", "a?c"));
        assertFalse(matches("ac", "a?c"));
        assertFalse(matches("abcd", "a?c"));
        assertTrue(matches("", "*"));
        assertFalse(matches("", "?"));
        assertTrue(matches("ac", "a*c"));
        // The last segment is anchored at the end, so the star takes "bx" and "b" matches the
        // final character.
        assertTrue(matches("abxb", "a*b"));
        assertFalse(matches("abxbx", "a*b"));
        assertTrue(matches("aXbYc", "a*b*c"));
        // Segments must occur in order, "c" after "b".
        assertFalse(matches("acb", "a*b*c"));
        assertTrue(matches("xaYc", "*a?c"));
        assertFalse(matches("ab", "abc"));
    }

    /**
     * A middle segment holding '?' must really occur: before the fix indexOfSegment searched it
     * with indexOf (the '?' is a NUL placeholder), found nothing and matched anyway.
     */
    @Test
    public void questionMarkInMiddleSegmentMustMatch() {
        assertFalse(matches("zzzz", "*a?c*"));
        // The '?' needs a "c" after it somewhere before the final "d"; "aXYd" has none.
        assertFalse(matches("aXYd", "a*?c*d"));
        assertTrue(matches("xabcx", "*a?c*"));
    }
}
