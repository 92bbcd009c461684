/*
 * Checks LevelTable.levelFor at the edges of its grades. Scores below 180, negatives included,
 * give level 0; 180 starts level 1, 1500 starts level 3, and very large scores stop at level 16.
 */
package app.game;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class LevelTableTest {
    @Test
    public void levelForPicksTheHighestGradeReached() {
        assertEquals(0, LevelTable.levelFor(-10).level);
        assertEquals(0, LevelTable.levelFor(179).level);
        assertEquals(1, LevelTable.levelFor(180).level);
        assertEquals(2, LevelTable.levelFor(1499).level);
        assertEquals(3, LevelTable.levelFor(1500).level);
        assertEquals(16, LevelTable.levelFor(1000000).level);
        assertEquals(5, LevelTable.levelFor(2500).bonus);
    }
}
