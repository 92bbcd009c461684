package levels;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.Random;

import app.rules.AdjacencyMatrix;
import app.rules.PatternUtils;
import app.rules.RotationRules;
import app.rules.ShapeTable;
import groups.GroupBuilder;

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
    // Genius packs end in game over when the moves run out; the others count extra turns.
    public boolean limitedMoves;
    // Largest side of the pack's grids, from 3 up to 8.
    public int maxGridSize;
    // Base score and full bonus of a sublevel and of a section's last sublevel (setScores).
    public int sublevelScore;
    public int sublevelBonus;
    public int sectionEndScore;
    public int sectionEndBonus;

    // Level content by real level (index 0 unused), filled by prepareLevels.
    public boolean isGenerated = true;
    public int[][][][] patterns;
    public int[][][][] openingPatterns;
    public int[][] goals;
    public int[] nbMoves;
    public int[][][][] links;
    public int[][][] solutions;
    public int[] sections;

    public static final int SECTION_SIZE = 4;
    public static final int FULL_BONUS = 20;
    /** The most chains a generated level lays, and so the most goals it has. */
    public static final int MAX_CHAINS = 6;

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
     * Sublevels take silverScore, a section's end goldScore; the bonus is full when enabled.
     * Each constructor ends with it.
     */
    protected void setScores() {
        sublevelScore = silverScore;
        sectionEndScore = goldScore;
        sublevelBonus = sectionEndBonus = bonusEnabled ? FULL_BONUS : 0;
    }

    public int getSublevel(int realLevel) {
        return (realLevel - 1) % SECTION_SIZE + 1;
    }

    /** Sections hold SECTION_SIZE sublevels; the pack's last section may be shorter. */
    public int getSublevelCount(int realLevel) {
        return Math.min(SECTION_SIZE, limit - (realLevel - 1) / SECTION_SIZE * SECTION_SIZE);
    }

    /**
     * Fills the level arrays for levels 1 to limit. The same pack always gets the same levels: a
     * fixed seed per pack lays a few chains of joined pieces, drawn from the first pieceTypes types
     * of ShapeTable.rotationOrder (all of them when pieceTypes is 0), on grids growing from 3x3 to
     * maxGridSize, so the goals stay few enough for the goal row; then it turns some pieces back
     * for the opening.
     */
    public void prepareLevels() {
        allocateLevels();
        Random random = new Random(id.hashCode());
        AdjacencyMatrix.getInstance();
        int typeCount = pieceTypes > 0 ? pieceTypes : ShapeTable.rotationOrder.length;
        for (int level = 1; level <= limit; level++) {
            int side = 3 + (level - 1) * (maxGridSize - 2) / limit;
            int[][][] key;
            int[][][] opening;
            List<int[]> solution;
            List<int[]> turnable;
            do {
                key = new int[side][side][];
                for (int[][] row : key) {
                    for (int j = 0; j < side; j++) row[j] = new int[] {0, 0, 0};
                }
                int chains = 2 + random.nextInt(MAX_CHAINS - 1);
                for (int c = 0; c < chains; c++) {
                    layChain(key, random, typeCount, 2 + random.nextInt(side * side / chains));
                }
                turnable = new ArrayList<>();
                for (int i = 0; i < side; i++) {
                    for (int j = 0; j < side; j++) {
                        if (RotationRules.nonRotatable[key[i][j][0]] == 0) turnable.add(new int[] {i, j});
                    }
                }
                Collections.shuffle(turnable, random);
                opening = PatternUtils.copyPattern(key);
                solution = new ArrayList<>();
                int turned = Math.min(turnable.size(), 2 + random.nextInt(1 + side * side / 4));
                for (int[] cell : turnable.subList(0, turned)) {
                    int[] piece = opening[cell[0]][cell[1]];
                    int count = RotationRules.rotationCounts[piece[0]];
                    int back = 1 + random.nextInt(count - 1);
                    piece[1] = (piece[1] - back + count) % count;
                    for (int k = 0; k < back; k++) solution.add(cell);
                }
            } while (solution.size() < 2 || turnable.size() < side * side / 3
                    || groupSizes(opening).equals(groupSizes(key)));
            setLevel(level, key, opening, solution.toArray(new int[0][]));
        }
    }

    /**
     * Lays a chain of up to length pieces from a random empty cell: each next piece goes on an
     * empty neighbour, turned so that it joins the one before. Chains may touch and merge.
     */
    static void layChain(int[][][] key, Random random, int typeCount, int length) {
        int side = key.length;
        int i = random.nextInt(side);
        int j = random.nextInt(side);
        if (key[i][j][0] != 0) return;
        int type = ShapeTable.rotationOrder[random.nextInt(typeCount)];
        key[i][j] = new int[] {type, random.nextInt(RotationRules.rotationCounts[type]), 0};
        int[][] steps = {{-1, 0}, {0, 1}, {1, 0}, {0, -1}};
        for (int placed = 1; placed < length; placed++) {
            List<int[]> options = new ArrayList<>();
            for (int s = 0; s < 4; s++) {
                int a = i + steps[s][0];
                int b = j + steps[s][1];
                if (a < 0 || b < 0 || a >= side || b >= side || key[a][b][0] != 0) continue;
                for (int t = 0; t < typeCount; t++) {
                    int next = ShapeTable.rotationOrder[t];
                    for (int r = 0; r < RotationRules.rotationCounts[next]; r++) {
                        int[] sides = AdjacencyMatrix.adjacency[next][r][key[i][j][0]][key[i][j][1]];
                        // The chain's last piece lies on the opposite side of the new one.
                        if (sides != null && sides[(s + 2) % 4] == 1) options.add(new int[] {a, b, next, r});
                    }
                }
            }
            if (options.isEmpty()) return;
            int[] pick = options.get(random.nextInt(options.size()));
            i = pick[0];
            j = pick[1];
            key[i][j] = new int[] {pick[2], pick[3], 0};
        }
    }

    void allocateLevels() {
        patterns = new int[limit + 1][][][];
        openingPatterns = new int[limit + 1][][][];
        goals = new int[limit + 1][];
        nbMoves = new int[limit + 1];
        links = new int[limit + 1][][][];
        solutions = new int[limit + 1][][];
        sections = new int[limit + 1];
    }

    /** Stores one level: its goals are the key's group sizes, its moves the solution's turns. */
    void setLevel(int level, int[][][] key, int[][][] opening, int[][] solution) {
        patterns[level] = key;
        openingPatterns[level] = opening;
        List<Integer> sizes = groupSizes(key);
        goals[level] = new int[sizes.size()];
        for (int g = 0; g < sizes.size(); g++) goals[level][g] = sizes.get(g);
        nbMoves[level] = solution.length;
        solutions[level] = solution;
        sections[level] = (level - 1) / SECTION_SIZE + 1;
    }

    static List<Integer> groupSizes(int[][][] pattern) {
        List<Integer> sizes = new ArrayList<>();
        for (Map.Entry<?, ArrayList> group : GroupBuilder.findGroups(pattern)) sizes.add(group.getValue().size());
        return sizes;
    }

    /**
     * Both values are stored as given; no range is checked.
     */
    public void setLimits(int undo, int timeSec) {
        this.undoLimit = undo;
        this.timeLimit = timeSec;
    }
}
