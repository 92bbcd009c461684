/*
 * Configures the second genius pack: grids up to 6, both score thresholds at 65, and setScores
 * called last because it reads those thresholds and bonusEnabled.
 */
package levels;

public class GeniusLevel2 extends LevelConfig {

    public GeniusLevel2() {
        colorCount = 14;
        name = "genius";
        id = "g2";
        limit = 50;
        // The static default below is set when the class loads, before this constructor runs, so
        // each instance takes its current value.
        hintEnabled = hintDefault;
        locked = false;
        pieceTypes = 7;
        skipAllowed = false;
        timeLimit = 30;
        undoLimit = 30;
        width = 20;
        height = 20;
        goldScore = 65;
        silverScore = 65;
        bonusEnabled = true;
        limitedMoves = true;
        maxGridSize = 6;
        setScores();
    }

    public static boolean hintDefault = true;
}
