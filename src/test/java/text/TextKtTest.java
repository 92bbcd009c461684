/*
 * Checks the TextKt string helpers through their static forms, including the argument mask for
 * defaulted parameters.
 */
package text;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class TextKtTest {
    @Test
    public void numbersParseOrGiveNull() {
        assertEquals(Long.valueOf(-42), TextKt.toLongOrNull("-42"));
        assertNull(TextKt.toLongOrNull("4x"));
        assertNull(TextKt.toLongOrNull(""));
        // Twenty digits overflow a long, so this gives null, not a wrapped value.
        assertNull(TextKt.toLongOrNull("99999999999999999999"));
    }

    @Test
    public void startsWithHonoursTheDefaultMask() {
        assertTrue(TextKt.startsWith("Pattern", "pat", true, 0, null));
        // Mask 2 puts the case flag back to its case-sensitive default, so the passed true is
        // dropped and pat misses.
        assertFalse(TextKt.startsWith("Pattern", "pat", true, 2, null));
        assertTrue(TextKt.startsWith("Pattern", "Pat", false, 2, null));
    }

    @Test
    public void replacementsAndTrim() {
        assertEquals("a-b-c", TextKt.replace("a b c", " ", "-", 4, null));
        assertEquals("a::b::c", TextKt.replaceChar("a:b:c", ':', "::", 4, null));
        assertEquals("a::b:c", TextKt.replaceFirstChar("a:b:c", ':', "::", 4, null));
        assertEquals("abc", TextKt.replaceFirstChar("abc", ':', "::", 4, null));
        // Both halves of AbAB match despite their case, and $1 is copied literally.
        assertEquals("x$1x$1", TextKt.replaceIgnoreCase("AbAB", "ab", "x$1", 4, null));
        assertEquals("a b", TextKt.trim(" \ta b\n ").toString());
    }
}
