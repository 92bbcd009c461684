package app.game;

/**
 * A grade of LevelTable: its number, the total score that reaches it and the coins it gives.
 */
public class Level2 {
    public final int level;
    public final int minPoints;
    public final int bonus;

    public Level2(int level, int minPoints, int bonus) {
        this.level = level;
        this.minPoints = minPoints;
        this.bonus = bonus;
    }
}
