package adapters;

/**
 * One level's line in the score dialog: the level, its base points and its bonus.
 */
public class ScoreRow {
    public final int level;
    public final int points;
    public final int bonus;

    public ScoreRow(int level, int points, int bonus) {
        this.level = level;
        this.points = points;
        this.bonus = bonus;
    }
}
