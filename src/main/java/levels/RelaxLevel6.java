/*
 * Configures the sixth relax pack: 80 levels on the largest grids, up to 8, no skipping, and no
 * bonus.
 */
package levels;

public class RelaxLevel6 extends LevelConfig {

    public RelaxLevel6(){
        this.name = "relax";
        this.id = "r6";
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
        // With the bonus off, setScores gives both bonuses 0.
        this.bonusEnabled = false;
        this.maxGridSize = 8;
        setScores();
    }

    public static boolean hintDefault = false;
}
