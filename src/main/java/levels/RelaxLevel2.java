/*
 * Configures the second relax pack with grids up to 5 and no skipping, and overrides
 * buildGroupIndex to map every piece code listed in groups to the index of its group.
 */
package levels;

public class RelaxLevel2 extends LevelConfig {

    public RelaxLevel2(){
        this.name = "relax";
        this.id = "r2";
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
        this.maxGridSize = 5;
        setScores();
    }

    public static boolean hintDefault = false;

    /**
     * Expects groups and groupOf to be filled before the call, since this method allocates
     * neither.
     */
    @Override
    public void buildGroupIndex(){
        // Starts at 1 because group 0 is unused; if a code appears in two groups, the later group
        // wins.
        for(int g= 1;g<groups.length;g++){
            for(int i=0;i<groups[g].length;i++){
                groupOf[groups[g][i]] = g;
            }
        }
    }
}
