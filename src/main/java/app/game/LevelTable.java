/*
 * Maps a total score to a Level2 grade using a static table built once when the class loads.
 */
package app.game;

public class LevelTable {
    static Level2[] createLevels() {
        return new Level2[] {
            new Level2(0, 0, 0),
            new Level2(1, 180, 3),
            new Level2(2, 500, 3),
            new Level2(3, 1500, 3),
            new Level2(4, 2500, 5),
            new Level2(5, 4000, 5),
            new Level2(6, 6000, 5),
            new Level2(7, 8000, 5),
            new Level2(8, 10000, 5),
            new Level2(9, 13000, 5),
            new Level2(10, 16000, 5),
            new Level2(11, 21000, 5),
            new Level2(12, 30000, 5),
            new Level2(13, 45000, 5),
            new Level2(14, 65000, 5),
            new Level2(15, 85000, 5),
            new Level2(16, 105000, 5)
        };
    }

    public static Level2[] levels = createLevels();

    /**
     * Scans from the last entry down and returns the first entry whose minPoints is at most
     * totalScore. The table must therefore stay sorted by ascending minPoints. A score below every
     * threshold falls through to levels[0].
     */
    public static Level2 levelFor(int totalScore) {
        for (int i = levels.length - 1; i >= 0; --i) {
           if (totalScore >= levels[i].minPoints) return levels[i];
        }
        return levels[0];
    }
}
