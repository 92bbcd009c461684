package levels;

public class TutorialLevel extends LevelConfig {

    /**
     * Stays false unless set, and is read only when a tutorial level is built.
     */
    public static boolean hintDefault;

    public TutorialLevel() {

        colorCount = 1;
        name = "normal";
        id = "tuto";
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

        // Index 0 is never filled, so only group 1 exists. The size-5 arrays let piece codes 1 to
        // 4 index groupOf directly.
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
     * Must run after the constructor, which allocates every array written here.
     */
    @Override
    public void buildGroupIndex() {
        // groups
        groups[1] = new int[]{1, 2, 3, 4};

        // Group 1
        rightRules[1] = new int[][][]{{{6, 1}, {6, 0}}, {{6, 1}, {6, 0}}};
        leftRules[1] = new int[][][]{{{6, 1}, {6, 0}}, {{6, 2}, {6, 2}}};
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
            for (int i = 0; i < groups[g].length; i++) {
                groupOf[groups[g][i]] = g;
            }
        }
    }
}
