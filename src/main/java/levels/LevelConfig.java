package levels;

public abstract class LevelConfig {
    public String id;
    public String name;
    public int width;
    public int height;
    public int limit;
    public int goldScore;
    public int silverScore;
    public int pieceTypes;
    public int colorCount;
    public boolean hintEnabled;
    public boolean locked;
    public boolean timed = false;
    public boolean bonusEnabled;
    public boolean skipAllowed;
    public int undoLimit;
    public int timeLimit;

    // matching data
    public int[][] groups;                    // groups[g][k]
    public int[] groupOf;                 // groupOf[pieceCode] -> group index
    public int[][][][] rightRules;
    public int[][][][] leftRules;
    public int[][][][] topRules;
    public int[][][] bottomRules;
    public int[][] groupSizes;
    public int[] groupCounts;


    /**
     * Returns null for a null key and for any key not listed below; each call builds a new config.
     */
    public static LevelConfig forKey(String key) {
        if (key == null) return null;
        LevelConfig levelConfig = null;
        switch (key) {
            case "g1":
                levelConfig = new GeniusLevel1();
                break;
            case "g2":
                levelConfig = new GeniusLevel2();
                break;
            case "g3":
                levelConfig = new GeniusLevel3();
                break;
            case "g4":
                levelConfig = new GeniusLevel4();
                break;
            case "g5":
                levelConfig = new GeniusLevel5();
                break;
            case "g6":
                levelConfig = new GeniusLevel6();
                break;
            case "r1":
                levelConfig = new RelaxLevel1();
                break;
            case "r2":
                levelConfig = new RelaxLevel2();
                break;
            case "r3":
                levelConfig = new RelaxLevel3();
                break;
            case "r4":
                levelConfig = new RelaxLevel4();
                break;
            case "r5":
                levelConfig = new RelaxLevel5();
                break;
            case "r6":
                levelConfig = new RelaxLevel6();
                break;
            case "tuto":
                levelConfig = new TutorialLevel();
                break;
            default:
                break;
        }

        return levelConfig;
    }

    /**
     * Needs groups and groupOf filled by buildGroupIndex first; pieceCode indexes groupOf
     * directly.
     */
    public int groupSize(int pieceCode) {
        return groups[groupOf[pieceCode]].length;
    }

    /**
     * Does nothing here, so the matching arrays stay as the subclass left them.
     */
    public void buildGroupIndex() {
        // override me: build groups and rules
    }

    // 1-based position of the piece in its group (last match wins, 1 if absent)
    public int positionInGroup(int pieceId) {
        int[] g = groups[groupOf[pieceId]];
        int index = 0;
        // Example: group {1, 2, 3, 4} and piece 3 give index 2, returned as 3; a piece not in the
        // group gives 1.
        for (int i = 0; i < g.length; i++) if (g[i] == pieceId) { index = i; }
        index += 1;
        return index;
    }

    /**
     * Both values are stored as given; no range is checked.
     */
    public void setLimits(int undo, int timeSec) {
        this.undoLimit = undo;
        this.timeLimit = timeSec;
    }
}
