/*
 * Checks Util's number parsing with its fallbacks, its empty checks, literal splitting and the
 * Base64 round trip, all through direct static calls with no setup.
 */
package com.zalredex.util;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.Collections;

import org.junit.jupiter.api.Test;

/** The parsing and splitting rules of Util that the jobs' parameters and stored values rest on. */
class UtilRulesTest {

    @Test
    void numbersParseWithTheirFallbacks() {
        // The decimal text 3.0 still parses to 3, while null and non-numeric text fall to -1. The
        // two-argument forms give their own fallback for empty text, and a lone space does not
        // count as empty.
        assertEquals(3, Util.getIntValue("3.0"));
        assertEquals(-1, Util.getIntValue(null));
        assertEquals(-1, Util.getIntValue("x"));
        assertEquals(7, Util.getIntValue("", 7));
        assertEquals("def", Util.null2String("", "def"));
        assertEquals("", Util.null2String(null));
        assertTrue(Util.isEmpty(Collections.emptyList()));
        assertFalse(Util.isEmpty(" "));
    }

    @Test
    void textSplitsOnTheLiteralSeparatorAndBase64RoundTrips() {
        // The + and . separators are split on as plain characters and the trailing empty piece is
        // kept. Null splits into no pieces, and decoding skips the CR LF inside encoded text.
        assertArrayEquals(new String[]{"a", "b", ""}, Util.splitString("a+b+", "+"));
        assertArrayEquals(new String[]{"t1", "name"}, Util.splitString("t1.name", "."));
        assertEquals(0, Util.splitString(null, ",").length);
        String sql = "select name from 销售 where id = 1";
        assertEquals(sql, Util.fromBase64(Util.toBase64(sql)));
        assertEquals("ab", Util.fromBase64("YW\r\nI="));
    }
}
