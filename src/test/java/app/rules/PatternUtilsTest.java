/*
 * Round-trips patterns, goals, solutions and hint series through PatternUtils' text formatters and
 * parsers. It also pins what blank or null link and hint text parse to, and confirms that
 * copyPattern shares no nested arrays with its source.
 */
package app.rules;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.util.List;

import org.junit.Test;

public class PatternUtilsTest {

    @Test
    public void stringFormsReadBack() {
        int[][][] pattern = {{{6, 1, 0}, {0, 0, 0}}, {{10, 0, 1}, {1, 1, 0}}};
        assertArrayEquals(pattern, PatternUtils.parsePattern(PatternUtils.formatPattern(pattern)));
        int[] goal = {4, 2, 1};
        assertArrayEquals(goal, PatternUtils.parseGoal(PatternUtils.formatGoal(goal)));
        int[][] solution = {{1, 1}, {1, 1}, {0, 2}};
        assertArrayEquals(solution, PatternUtils.parseSolution(PatternUtils.formatSolution(solution)));
        // A solution's text also parses as a hint series, with one int array per row in the same
        // order, so both readers accept one format.
        List<int[]> hints = PatternUtils.parseHintSeries(PatternUtils.formatSolution(solution));
        assertArrayEquals(solution, hints.toArray(new int[0][]));
    }

    @Test
    public void emptyColumnsMeanNothing() {
        assertNull(PatternUtils.parseLinks(""));
        assertNull(PatternUtils.parseLinks(null));
        assertTrue(PatternUtils.parseHintSeries(null).isEmpty());
        assertTrue(PatternUtils.parseHintSeries("").isEmpty());
        // The leading comma leaves the first link cell blank, and that cell parses to null. The
        // next cell, 0 0, parses to a two-element array.
        int[][][] links = PatternUtils.parseLinks(",0 0");
        assertNull(links[0][0]);
        assertArrayEquals(new int[] {0, 0}, links[0][1]);
    }

    @Test
    public void copyIsDeep() {
        int[][][] pattern = {{{6, 1, 0}}};
        int[][][] copy = PatternUtils.copyPattern(pattern);
        copy[0][0][1] = 3;
        assertEquals(1, pattern[0][0][1]);
        assertNotSame(pattern[0], copy[0]);
    }
}
