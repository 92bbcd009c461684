/*
 * Configures the fourth relax pack with the same settings as the third, grids up to 6, differing
 * only in its id.
 */
package levels;

public class RelaxLevel4 extends LevelConfig {

    public RelaxLevel4(){
        this.name = "relax";
        this.id = "r4";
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
        // Must follow the threshold and bonus assignments it reads.
        setScores();
    }

    public static boolean hintDefault = false;

}
