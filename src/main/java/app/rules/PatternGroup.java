package app.rules;

/**
 * Key of one joined group found on a pattern; id is its place in the list, largest group first.
 */
public class PatternGroup {
    public final int id;

    public PatternGroup(int id) {
        this.id = id;
    }
}
