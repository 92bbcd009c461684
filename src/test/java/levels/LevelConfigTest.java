/*
 * Checks LevelConfig.forKey for each pack key, and the levels prepareLevels builds. For every
 * level, turning each solution cell one rotation step must turn the opening board into the target
 * pattern, whose group sizes are the goals. Other tests pin that two builds come out identical,
 * the sublevel arithmetic at the end of a pack, the tutorial's first level and TutorialLevel's
 * group index.
 */
package levels;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.util.List;

import org.junit.Test;

import app.rules.PatternUtils;
import app.rules.RotationRules;

public class LevelConfigTest {

    /**
     * Thirteen keys: g1 to g6, r1 to r6 and the tutorial.
     */
    static final String[] KEYS = {"g1", "g2", "g3", "g4", "g5", "g6", "r1", "r2", "r3", "r4", "r5", "r6", "tuto"};

    @Test
    public void forKeyBuildsEachPack() {
        for (String key : KEYS) {
            LevelConfig config = LevelConfig.forKey(key);
            assertEquals(key, config.id);
            // limitedMoves holds exactly when the pack's name is "genius"; sublevelBonus is 20
            // when bonus is on, else 0.
            assertEquals(config.name.equals("genius"), config.limitedMoves);
            assertTrue(key, config.maxGridSize >= 3 && config.maxGridSize <= 8);
            assertEquals(config.bonusEnabled ? 20 : 0, config.sublevelBonus);
            assertTrue(key, config.sublevelScore > 0 && config.sectionEndScore > 0);
        }
        assertEquals(50, LevelConfig.forKey("g1").limit);
        // Unknown keys and null both give null.
        assertNull(LevelConfig.forKey("x"));
        assertNull(LevelConfig.forKey(null));
    }

    @Test
    public void tutorialGroupIndex() {
        TutorialLevel level = new TutorialLevel();
        // buildGroupIndex must run before the lookups; the asserted numbers pin its output for the
        // built-in tutorial data.
        level.buildGroupIndex();
        assertEquals(1, level.groupOf[4]);
        assertEquals(4, level.groupSize(2));
        assertEquals(3, level.positionInGroup(3));
    }

    @Test
    public void everyLevelIsSolvedByItsSolution() {
        for (String key : KEYS) {
            LevelConfig config = LevelConfig.forKey(key);
            config.prepareLevels();
            for (int level = 1; level <= config.limit; level++) {
                String name = key + " " + level;
                // Worked on a copy so turning pieces leaves openingPatterns intact.
                int[][][] board = PatternUtils.copyPattern(config.openingPatterns[level]);
                assertTrue(name, board.length <= config.maxGridSize && board[0].length <= config.maxGridSize);
                // The group sizes must differ, so no level starts solved.
                assertNotEquals(name, LevelConfig.groupSizes(config.patterns[level]), LevelConfig.groupSizes(board));
                for (int[] cell : config.solutions[level]) {
                    int[] piece = board[cell[0]][cell[1]];
                    // Each solution entry is {row, col}; one move turns that piece a step and
                    // wraps by its type's rotation count, so with 4 rotations, 3 becomes 0.
                    piece[1] = (piece[1] + 1) % RotationRules.rotationCounts[piece[0]];
                }
                assertArrayEquals(name, config.patterns[level], board);
                List<Integer> sizes = LevelConfig.groupSizes(board);
                assertArrayEquals(name, sizes.stream().mapToInt(Integer::intValue).toArray(), config.goals[level]);
                // One move per solution cell, and every pack level needs at least 2 except the
                // tutorial's.
                assertEquals(name, config.solutions[level].length, config.nbMoves[level]);
                assertTrue(name, key.equals("tuto") || config.nbMoves[level] >= 2);
                assertTrue(name, config.goals[level].length <= LevelConfig.MAX_CHAINS);
                assertNull(config.links[level]);
                // Sections of four levels: levels 1 to 4 are section 1, and level 5 starts section
                // 2.
                assertEquals(name, (level - 1) / 4 + 1, config.sections[level]);
            }
        }
    }

    @Test
    public void contentIsTheSameEveryTimeAndSectionsEndWithThePack() {
        LevelConfig first = LevelConfig.forKey("g2");
        LevelConfig second = LevelConfig.forKey("g2");
        first.prepareLevels();
        second.prepareLevels();
        // Two separate builds give equal openings and solutions, so level content does not vary
        // between runs.
        assertArrayEquals(first.openingPatterns, second.openingPatterns);
        assertArrayEquals(first.solutions, second.solutions);
        // Level 48 ends a full section of four, while 49 starts a last section that holds only 49
        // and 50.
        assertEquals(4, first.getSublevel(48));
        assertEquals(1, first.getSublevel(49));
        assertEquals(2, first.getSublevelCount(50));
        assertEquals(4, first.getSublevelCount(48));
    }

    @Test
    public void tutorialFirstLevelFitsItsSteps() {
        LevelConfig tuto = LevelConfig.forKey("tuto");
        tuto.prepareLevels();
        // The first tutorial level is 2 rows by 3 columns and opens in 3 groups.
        assertEquals(2, tuto.patterns[1].length);
        assertEquals(3, tuto.patterns[1][0].length);
        assertEquals(3, LevelConfig.groupSizes(tuto.openingPatterns[1]).size());
        assertTrue(tuto.goals[1].length >= 2);
        assertEquals(4, tuto.getSublevelCount(1));
    }
}
