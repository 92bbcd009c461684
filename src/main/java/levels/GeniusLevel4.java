package levels;

public class GeniusLevel4 extends LevelConfig {

    /**
     * Fields not set here keep Java defaults: width, height, pieceTypes and undoLimit are zero.
     */
    public GeniusLevel4() {
        this.colorCount = 13;
        this.name = "genius";
        this.id = "g4";
        this.limit = 200;
        this.hintEnabled = true;
        this.locked = false;
        this.timed = false;
        skipAllowed = false;
        timeLimit = 30;
        this.goldScore = 75;
        this.silverScore = 75;
        this.bonusEnabled = true;
        this.limitedMoves = true;
        this.maxGridSize = 7;
        setScores();
    }
}
