package app.rules;

/**
 * Rotations per piece type, indexed by type id (0 is an empty cell).
 */
public class RotationRules {

    /** Number of distinct rotations of each type: 1 and 2 have two, 10 has one, the others four. */
    public static final int[] rotationCounts = {1, 2, 2, 4, 4, 4, 4, 4, 4, 4, 1, 4, 4, 4, 4};

    /** 1 where a turn changes nothing, that is where the type has a single rotation. */
    public static final int[] nonRotatable = {1, 0, 0, 0, 0, 0, 0, 0, 0, 0, 1, 0, 0, 0, 0};

    /** Forward quarter turns that take a piece of this type from rotation to target. */
    public static int rotate(int type, int rotation, int target) {
        int count = rotationCounts[type];
        return ((target - rotation) % count + count) % count;
    }
}
