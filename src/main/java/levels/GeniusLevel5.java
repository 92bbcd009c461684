/*
 * Configures the fifth genius pack: locked, limited moves, grids up to 8 and both score thresholds
 * at 75, then setScores derives the per-sublevel scores.
 */
package levels;

public class GeniusLevel5 extends LevelConfig {

    public GeniusLevel5(){
        this.colorCount = 13;
        this.name = "genius";
        this.id = "g5";
        this.limit = 50;
        this.hintEnabled = true;
        this.locked = true;
        this.timed = false;
        this.pieceTypes = 7;
        this.skipAllowed = false;
        this.timeLimit = 30;
        this.undoLimit = 30;
        this.width = 20;
        this.height = 20;
        this.goldScore = 75;
        this.silverScore = 75;
        // With the bonus off, setScores sets both the sublevel and the section-end bonus to 0.
        this.bonusEnabled = false;
        this.limitedMoves = true;
        this.maxGridSize = 8;
        setScores();
    }
}
