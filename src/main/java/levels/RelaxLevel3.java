/*
 * Configures the third relax pack: 80 levels on grids up to 6, full bonus and no skipping; timed
 * and limitedMoves stay at their false defaults.
 */
package levels;

public class RelaxLevel3 extends LevelConfig {

    public RelaxLevel3(){
        this.name = "relax";
        this.id = "r3";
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
        this.bonusEnabled = true;
        this.maxGridSize = 6;
        // Runs last because it reads goldScore, silverScore and bonusEnabled.
        setScores();
    }

    public static boolean hintDefault = false;

}
