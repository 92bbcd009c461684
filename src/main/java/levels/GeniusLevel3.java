/*
 * Configures the third genius pack with grids up to 6 and both thresholds at 75; setScores runs
 * last because it reads goldScore, silverScore and bonusEnabled as set above.
 */
package levels;

public class GeniusLevel3 extends LevelConfig {

    public GeniusLevel3() {
        this.colorCount = 13;
        this.name = "genius";
        this.id = "g3";
        this.limit = 50;
        this.hintEnabled = true;
        this.locked = false;
        this.timed = false;
        pieceTypes = 7;
        skipAllowed = false;
        timeLimit = 30;
        undoLimit = 30;
        this.width = 20;
        this.height = 20;
        this.goldScore = 75;
        this.silverScore = 75;
        this.bonusEnabled = true;
        this.limitedMoves = true;
        this.maxGridSize = 6;
        setScores();
    }
}
