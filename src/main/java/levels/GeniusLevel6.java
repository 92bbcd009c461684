/*
 * Configures the sixth genius pack, matching the fifth in every field except that it is unlocked;
 * setScores runs last so it sees the final thresholds.
 */
package levels;

public class GeniusLevel6 extends LevelConfig {

    public GeniusLevel6(){
        this.colorCount = 13;
        this.name = "genius";
        this.id = "g6";
        this.limit = 50;
        this.hintEnabled = true;
        this.locked = false;
        this.timed = false;
        this.pieceTypes = 7;
        this.skipAllowed = false;
        this.timeLimit = 30;
        this.undoLimit = 30;
        this.width = 20;
        this.height = 20;
        this.goldScore = 75;
        this.silverScore = 75;
        // With bonusEnabled false, setScores leaves sublevelBonus and sectionEndBonus at 0.
        this.bonusEnabled = false;
        this.limitedMoves = true;
        this.maxGridSize = 8;
        setScores();
    }
}
