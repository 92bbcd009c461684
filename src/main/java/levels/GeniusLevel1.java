/*
 * Sets LevelConfig's fields for the pack named genius with id g1, then calls setScores after all
 * are assigned.
 */
package levels;

public class GeniusLevel1 extends LevelConfig {

    public GeniusLevel1() {
        colorCount = 14;
        name = "genius";
        id = "g1";
        limit = 50;
        // Copied at construction, so a later change to hintDefault reaches only configs built
        // afterwards.
        hintEnabled = hintDefault;
        locked = false;
        pieceTypes = 7;
        skipAllowed = false;
        timeLimit = 30;
        undoLimit = 30;
        width = 20;
        height = 20;
        goldScore = 55;
        silverScore = 55;
        bonusEnabled = true;
        limitedMoves = true;
        maxGridSize = 5;
        setScores();
    }

    public static boolean hintDefault = true;
}
