/*
 * Configures the fifth relax pack: 80 levels on grids up to 7, no skipping, limitedMoves left
 * false, and the bonus turned off.
 */
package levels;

public class RelaxLevel5 extends LevelConfig {

    public RelaxLevel5(){
        this.name = "relax";
        this.id = "r5";
        this.limit = 80;
        this.colorCount = 20;
        this.hintEnabled = hintDefault;
        this.locked = false;
        this.pieceTypes = 7;
        this.width = 20;
        this.height = 20;
        this.goldScore = 45;
        this.silverScore = 45;
        this.skipAllowed = false;
        this.timeLimit = 30;
        this.undoLimit = 30;
        // With the bonus off, setScores sets both bonuses to 0.
        this.bonusEnabled = false;
        this.maxGridSize = 7;
        setScores();
    }

    public static boolean hintDefault = false;
}
