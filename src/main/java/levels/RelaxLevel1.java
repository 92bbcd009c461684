/*
 * Configures the first relax pack: 80 levels on grids up to 4, skipping allowed, full bonus, and
 * limitedMoves left false so extra turns are counted instead of ending the game.
 */
package levels;

public class RelaxLevel1 extends LevelConfig {

    public RelaxLevel1(){
        this.name = "relax";
        this.id = "r1";
        this.limit = 80;
        this.colorCount = 20;
        // Reads the static default below, false unless changed before construction.
        this.hintEnabled = hintDefault;
        this.locked = false;
        this.pieceTypes = 7;
        this.width = 20;
        this.height = 20;
        this.goldScore = 45;
        this.silverScore = 45;
        this.skipAllowed = true;
        this.timeLimit = 30;
        this.undoLimit = 30;
        this.bonusEnabled = true;
        this.maxGridSize = 4;
        setScores();
    }

    public static boolean hintDefault = false;
}
