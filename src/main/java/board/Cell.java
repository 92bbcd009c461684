package board;

/**
 * One non-empty cell of a pattern, as a group lists it.
 */
public class Cell {
    public final int row;
    public final int col;
    public final int type;
    public final int rotation;

    public Cell(int row, int col, int type, int rotation) {
        this.row = row;
        this.col = col;
        this.type = type;
        this.rotation = rotation;
    }
}
