/*
 * Checks GroupBuilder.findGroups, which takes a pattern indexed [row][col] of {piece type,
 * rotation, ...} cells. It joins neighbouring pieces whose openings face each other and returns
 * entries whose values are lists of Cell, largest group first. Type 0 is an empty cell and never
 * joins; type 1 at rotation 0 joins down its column, and at rotation 1 along its row.
 */
package groups;

import static org.junit.Assert.assertEquals;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.junit.Test;

import app.rules.PatternGroup;
import board.Cell;

public class GroupBuilderTest {

    /**
     * Sizes in the order findGroups returns the groups.
     */
    private static List<Integer> sizes(int[][][] pattern) {
        List<Integer> sizes = new ArrayList<>();
        for (Map.Entry<PatternGroup, ArrayList> group : GroupBuilder.findGroups(pattern)) sizes.add(group.getValue().size());
        return sizes;
    }

    @Test
    public void straightRunJoins() {
        // Three vertical lines in a column, and the same lines side by side.
        assertEquals(List.of(3), sizes(new int[][][] {{{1, 0, 0}}, {{1, 0, 0}}, {{1, 0, 0}}}));
        // Three rotation-0 lines side by side in one row stay apart; rotated to 1 (next assertion)
        // they join into one group of 3.
        assertEquals(List.of(1, 1, 1), sizes(new int[][][] {{{1, 0, 0}, {1, 0, 0}, {1, 0, 0}}}));
        assertEquals(List.of(3), sizes(new int[][][] {{{1, 1, 0}, {1, 1, 0}, {1, 1, 0}}}));
    }

    @Test
    public void cornersJoinOnlyWhereTheyFace() {
        // Corner 6 at rotation 0 opens right and down: a corner at rotation 1 on its right
        // joins it, one at rotation 3 faces away.
        assertEquals(List.of(2), sizes(new int[][][] {{{6, 0, 0}, {6, 1, 0}}}));
        assertEquals(List.of(1, 1), sizes(new int[][][] {{{6, 0, 0}, {6, 3, 0}}}));
    }

    @Test
    public void emptyCellsSplitAndGroupsComeLargestFirst() {
        // Column 2 holds three vertical lines, giving 3. Row 2 holds two horizontal lines at
        // columns 0 and 1, giving 2. The line at row 0, column 0 stands alone, giving 1. Empty
        // cells split the rest.
        int[][][] pattern = {
                {{1, 0, 0}, {0, 0, 0}, {1, 0, 0}},
                {{0, 0, 0}, {0, 0, 0}, {1, 0, 0}},
                {{1, 1, 0}, {1, 1, 0}, {1, 0, 0}}};
        List<Map.Entry<PatternGroup, ArrayList>> groups = GroupBuilder.findGroups(pattern);
        assertEquals(List.of(3, 2, 1), sizes(pattern));
        // The largest group starts at row 0, column 2.
        Cell first = (Cell) groups.get(0).getValue().get(0);
        assertEquals(0, first.row);
        assertEquals(2, first.col);
        // The smallest group is the lone line in column 0.
        Cell corner = (Cell) groups.get(2).getValue().get(0);
        assertEquals(0, corner.col);
    }
}
