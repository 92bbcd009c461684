/*
 * Defines the four-level tutorial pack, which loads hand-written boards instead of generating them
 * and builds its own matching tables. The constructor sets the pack parameters and allocates the
 * group and rule arrays. buildGroupIndex then fills those arrays and maps piece codes to groups,
 * so it must run after construction. prepareLevels parses each stored board into a key, an opening
 * and a solution and passes them to setLevel.
 */
package levels;

import app.rules.PatternUtils;

public class TutorialLevel extends LevelConfig {

    /**
     * Has no initializer, so it starts false.
     */
    public static boolean hintDefault;

    public TutorialLevel() {

        colorCount = 1;
        name = "normal";
        id = "tuto";
        // Matches the four rows of BOARDS; prepareLevels reads BOARDS[level - 1], so a larger
        // limit would index past them.
        limit = 4;
        hintEnabled = hintDefault;
        locked = true;
        pieceTypes = 7;
        skipAllowed = true;
        width = 20;
        height = 20;
        goldScore = 45;
        silverScore = 45;
        maxGridSize = 3;
        setScores();

        // Only group 1 is filled, and index 0 stays empty; the other arrays have 5 slots so
        // indexes 1 to 4 fit directly.
        groups = new int[2][];
        groupOf = new int[5];
        leftRules = new int[5][][][];
        rightRules = new int[5][][][];
        groupSizes = new int[5][];
        groupCounts = new int[5];
        topRules = new int[5][][][];
        bottomRules = new int[5][][];
    }

    /**
     * Fills arrays allocated by the constructor and rebuilds the same tables on each call.
     */
    @Override
    public void buildGroupIndex() {
        // groups
        groups[1] = new int[]{1, 2, 3, 4};

        // Group 1
        rightRules[1] = new int[][][]{{{6, 1}, {6, 0}}, {{6, 1}, {6, 0}}};
        leftRules[1] = new int[][][]{{{6, 1}, {6, 0}}, {{6, 2}, {6, 2}}};
        // The groupSizes entries for indexes 1 to 4 are 2+2, 3+1, 2+1+1 and 4, and each sums to 4.
        groupSizes[1] = new int[]{2, 2};

        // Group 2
        rightRules[2] = new int[][][]{{{6, 0}, {6, 3}}, {{6, 1}, {6, 2}}};
        leftRules[2] = new int[][][]{{{6, 0}, {6, 3}}, {{6, 3}, {6, 2}}};
        groupSizes[2] = new int[]{3, 1};

        // Group 3
        rightRules[3] = new int[][][]{{{6, 0}, {6, 1}}, {{6, 2}, {6, 3}}};
        leftRules[3] = new int[][][]{{{6, 1}, {6, 1}}, {{6, 2}, {6, 0}}};
        groupSizes[3] = new int[]{2, 1, 1};

        // Group 4
        rightRules[4] = new int[][][]{{{6, 3}, {6, 1}}, {{6, 1}, {6, 3}}};
        leftRules[4] = new int[][][]{{{6, 0}, {6, 1}}, {{6, 2}, {6, 3}}};
        groupSizes[4] = new int[]{4};

        // build groups index every time a level is initialized
        for (int g = 1; g < groups.length; g++) {
            // With groups[1] = {1,2,3,4}, this sets groupOf[1..4] to 1, so groupSize gives 4 for
            // any of them and positionInGroup(3) gives 3.
            for (int i = 0; i < groups[g].length; i++) {
                groupOf[groups[g][i]] = g;
            }
        }
    }

    /**
     * The four hand-made boards, as key pattern, opening pattern and solution in PatternUtils'
     * string forms. Level 1 is two rows of three whose opening has three groups; turning the
     * middle piece of the second row once joins them into the goals 4 and 2.
     */
    static final String[][] BOARDS = {
            {"2 0 0,9 1 0,8 3 0;7 3 0,1 1 0,1 1 0", "2 0 0,9 1 0,8 3 0;7 3 0,1 0 0,1 1 0", "1 1"},
            {"8 1 0,1 1 0,2 0 0;2 0 0,9 1 0,1 1 0", "8 1 0,1 1 0,2 0 0;2 0 0,9 0 0,1 0 0", "1 1;1 2"},
            {"1 0 0,7 3 0,1 1 0;8 0 0,2 1 0,8 2 0;9 1 0,9 0 0,6 2 0", "1 0 0,7 2 0,1 1 0;8 0 0,2 1 0,8 2 0;9 1 0,9 3 0,6 2 0", "2 1;0 1"},
            {"7 2 0,2 1 0,8 2 0;1 0 0,1 1 0,9 2 0;8 1 0,9 1 0,6 2 0", "7 2 0,2 1 0,8 1 0;1 1 0,1 0 0,9 2 0;8 1 0,9 1 0,6 2 0", "1 0;0 2;1 1"}};

    /**
     * The boards are fixed, so there is no seed and no retry loop as in generated packs.
     */
    @Override
    public void prepareLevels() {
        // Gives the arrays limit + 1 slots so that level numbers index them directly.
        allocateLevels();
        for (int level = 1; level <= limit; level++) {
            String[] board = BOARDS[level - 1];
            // setLevel takes the goals from the key's group sizes and the move count from the
            // solution's length.
            setLevel(level, PatternUtils.parsePattern(board[0]), PatternUtils.parsePattern(board[1]), PatternUtils.parseSolution(board[2]));
        }
    }
}
