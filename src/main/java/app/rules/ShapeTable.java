/*
 * Builds a lookup of four-slot 0/1 entries for every pair of type ids and rotations. Only rotation
 * 0 of the first type is written literally, and only for pairs whose second id sits at or after
 * the first id in rotationOrder. One pass over rotationOrder then derives that first type's other
 * rotations by shifting, and fills each reverse pair by mirroring a pair it has already derived,
 * with the slots swapped. RotationRules.rotationCounts bounds every rotation loop, so the literal
 * entries, the order array and those counts must agree.
 */
package app.rules;

/**
 * All members are static and the class keeps no table of its own; the only shared state it exposes
 * is rotationOrder, which buildRotationTable reads on each call.
 */
public class ShapeTable {

    /**
     * Lists the thirteen type ids the builder visits, in the order its loops use; ids 0 and 5 are
     * absent, so their rows stay null. An id's position decides how its pairs are filled: each id
     * needs literal rotation-0 entries against itself and every id after it here, while its pairs
     * with an earlier id are mirrored. Moving an id therefore needs matching changes to the
     * literals. The array is public and final, but its contents can still be reassigned.
     */
    public static final int[] rotationOrder = {1, 6, 7, 8, 2, 9, 10, 11, 12, 13, 14, 3, 4};

    /**
     * The result is indexed [type][rotation][type][rotation] and gives four slots, one per side
     * index 0 to 3. Entries for ids not in rotationOrder stay null, as do entries for rotations at
     * or above RotationRules.rotationCounts of a type. A new table is built on every call.
     */
    public static int[][][][][] buildRotationTable() {
        // The sizes of 15 cover ids 0 to 14. The two sizes of 4 cap every rotation index at 3, so
        // a rotationCounts value above 4 for a listed id would throw
        // ArrayIndexOutOfBoundsException in the loops. The innermost level is left unallocated,
        // and each slot array is created either by a literal below or by the loop.
        int[][][][][] table = new int[15][4][15][4][];

        // Entries for rotation 0 of the first type; the other rotations are derived below.
        table[1][0][1][0] = new int[] {1, 0, 1, 0};
        // For type 1 against itself, only rotations 0 and 1 of the second type are listed. The
        // derivation reads second-type rotations below RotationRules.rotationCounts of that type, so the
        // listed count must reach that size or a null array is read.
        table[1][0][1][1] = new int[] {0, 0, 0, 0};

        // From here each group gives rotation 0 of one first type against the rotations of one
        // second type. Every literal value is 0 or 1, and the derived and mirrored cells only copy
        // these values, so every filled slot in the result is 0 or 1.
        table[1][0][6][0] = new int[] {1, 0, 0, 0};
        table[1][0][6][1] = new int[] {1, 0, 0, 0};
        table[1][0][6][2] = new int[] {0, 0, 1, 0};
        table[1][0][6][3] = new int[] {0, 0, 1, 0};

        // Every group with type 2 as the second type lists only two rotations, so the reads in the
        // derivation need RotationRules.rotationCounts[2] to be at most 2.
        table[1][0][2][0] = new int[] {0, 0, 0, 0};
        table[1][0][2][1] = new int[] {0, 0, 0, 0};

        table[1][0][7][0] = new int[] {1, 0, 0, 0};
        table[1][0][7][1] = new int[] {0, 0, 0, 0};
        table[1][0][7][2] = new int[] {0, 0, 1, 0};
        table[1][0][7][3] = new int[] {0, 0, 0, 0};

        table[1][0][8][0] = new int[] {0, 0, 1, 0};
        table[1][0][8][1] = new int[] {0, 0, 0, 0};
        table[1][0][8][2] = new int[] {1, 0, 0, 0};
        table[1][0][8][3] = new int[] {0, 0, 0, 0};

        table[1][0][9][0] = new int[] {1, 0, 1, 0};
        table[1][0][9][1] = new int[] {1, 0, 0, 0};
        table[1][0][9][2] = new int[] {1, 0, 1, 0};
        table[1][0][9][3] = new int[] {0, 0, 1, 0};

        // Type 10 as the second type has a single listed rotation. The reads below land only on
        // index 0 when RotationRules.rotationCounts[10] is 1; a larger size would read a null array.
        table[1][0][10][0] = new int[] {1, 0, 1, 0};

        table[1][0][11][0] = new int[] {1, 0, 0, 0};
        table[1][0][11][1] = new int[] {0, 0, 0, 0};
        table[1][0][11][2] = new int[] {0, 0, 1, 0};
        table[1][0][11][3] = new int[] {0, 0, 0, 0};

        table[1][0][12][0] = new int[] {1, 0, 0, 0};
        table[1][0][12][1] = new int[] {0, 0, 1, 0};
        table[1][0][12][2] = new int[] {0, 0, 1, 0};
        table[1][0][12][3] = new int[] {1, 0, 0, 0};

        table[1][0][13][0] = new int[] {1, 0, 0, 0};
        table[1][0][13][1] = new int[] {1, 0, 0, 0};
        table[1][0][13][2] = new int[] {0, 0, 1, 0};
        table[1][0][13][3] = new int[] {0, 0, 1, 0};

        // All four entries of type 1 against type 14 are zero, so every derived cell for this pair
        // and every mirrored cell of type 14 against type 1 is zero as well.
        table[1][0][14][0] = new int[] {0, 0, 0, 0};
        table[1][0][14][1] = new int[] {0, 0, 0, 0};
        table[1][0][14][2] = new int[] {0, 0, 0, 0};
        table[1][0][14][3] = new int[] {0, 0, 0, 0};

        table[1][0][3][0] = new int[] {0, 0, 1, 0};
        table[1][0][3][1] = new int[] {0, 0, 0, 0};
        table[1][0][3][2] = new int[] {1, 0, 0, 0};
        table[1][0][3][3] = new int[] {0, 0, 0, 0};

        table[1][0][4][0] = new int[] {0, 0, 0, 0};
        table[1][0][4][1] = new int[] {0, 0, 0, 0};
        table[1][0][4][2] = new int[] {0, 0, 0, 0};
        table[1][0][4][3] = new int[] {0, 0, 0, 0};

        // Type 6 has no entries against type 1, because 1 comes first in rotationOrder;
        // table[6][r][1][k] for all rotations is mirrored by the loop from table[1][k][6][r].
        table[6][0][7][0] = new int[] {0, 0, 0, 0};
        table[6][0][7][1] = new int[] {0, 1, 0, 0};
        table[6][0][7][2] = new int[] {0, 0, 1, 0};
        table[6][0][7][3] = new int[] {0, 0, 0, 0};

        table[6][0][8][0] = new int[] {0, 0, 1, 0};
        table[6][0][8][1] = new int[] {0, 0, 0, 0};
        table[6][0][8][2] = new int[] {0, 0, 0, 0};
        table[6][0][8][3] = new int[] {0, 1, 0, 0};

        table[6][0][6][0] = new int[] {0, 0, 0, 0};
        table[6][0][6][1] = new int[] {0, 1, 0, 0};
        table[6][0][6][2] = new int[] {0, 1, 1, 0};
        table[6][0][6][3] = new int[] {0, 0, 1, 0};

        table[6][0][2][0] = new int[] {0, 0, 0, 0};
        table[6][0][2][1] = new int[] {0, 0, 0, 0};

        table[6][0][9][0] = new int[] {0, 0, 1, 0};
        table[6][0][9][1] = new int[] {0, 1, 0, 0};
        table[6][0][9][2] = new int[] {0, 1, 1, 0};
        table[6][0][9][3] = new int[] {0, 1, 1, 0};

        table[6][0][10][0] = new int[] {0, 1, 1, 0};

        table[6][0][11][0] = new int[] {0, 0, 0, 0};
        table[6][0][11][1] = new int[] {0, 1, 0, 0};
        table[6][0][11][2] = new int[] {0, 0, 1, 0};
        table[6][0][11][3] = new int[] {0, 0, 0, 0};

        table[6][0][12][0] = new int[] {0, 1, 0, 0};
        table[6][0][12][1] = new int[] {0, 1, 1, 0};
        table[6][0][12][2] = new int[] {0, 0, 1, 0};
        table[6][0][12][3] = new int[] {0, 0, 0, 0};

        table[6][0][13][0] = new int[] {0, 0, 0, 0};
        table[6][0][13][1] = new int[] {0, 1, 0, 0};
        table[6][0][13][2] = new int[] {0, 1, 1, 0};
        table[6][0][13][3] = new int[] {0, 0, 1, 0};

        // Every listed entry here is zero, as it is for types 1, 9 and 10 against type 14, so all
        // their derived and mirrored cells with type 14 are zero too.
        table[6][0][14][0] = new int[] {0, 0, 0, 0};
        table[6][0][14][1] = new int[] {0, 0, 0, 0};
        table[6][0][14][2] = new int[] {0, 0, 0, 0};
        table[6][0][14][3] = new int[] {0, 0, 0, 0};

        table[6][0][3][0] = new int[] {0, 0, 1, 0};
        table[6][0][3][1] = new int[] {0, 0, 0, 0};
        table[6][0][3][2] = new int[] {0, 0, 0, 0};
        table[6][0][3][3] = new int[] {0, 1, 0, 0};

        table[6][0][4][0] = new int[] {0, 0, 0, 0};
        table[6][0][4][1] = new int[] {0, 0, 0, 0};
        table[6][0][4][2] = new int[] {0, 0, 0, 0};
        table[6][0][4][3] = new int[] {0, 0, 0, 0};

        table[7][0][7][0] = new int[] {0, 0, 0, 0};
        table[7][0][7][1] = new int[] {0, 0, 0, 0};
        table[7][0][7][2] = new int[] {0, 1, 1, 0};
        table[7][0][7][3] = new int[] {0, 0, 0, 0};

        table[7][0][8][0] = new int[] {0, 0, 1, 0};
        table[7][0][8][1] = new int[] {0, 0, 0, 0};
        table[7][0][8][2] = new int[] {0, 1, 0, 0};
        table[7][0][8][3] = new int[] {0, 0, 0, 0};

        table[7][0][2][0] = new int[] {0, 0, 0, 0};
        table[7][0][2][1] = new int[] {0, 1, 0, 0};

        table[7][0][9][0] = new int[] {0, 0, 1, 0};
        table[7][0][9][1] = new int[] {0, 0, 0, 0};
        table[7][0][9][2] = new int[] {0, 0, 1, 0};
        table[7][0][9][3] = new int[] {0, 0, 1, 0};

        table[7][0][10][0] = new int[] {0, 0, 1, 0};

        table[7][0][11][0] = new int[] {0, 1, 0, 0};
        table[7][0][11][1] = new int[] {0, 0, 0, 0};
        table[7][0][11][2] = new int[] {0, 1, 1, 0};
        table[7][0][11][3] = new int[] {0, 0, 0, 0};

        table[7][0][12][0] = new int[] {0, 0, 0, 0};
        table[7][0][12][1] = new int[] {0, 0, 1, 0};
        table[7][0][12][2] = new int[] {0, 1, 1, 0};
        table[7][0][12][3] = new int[] {0, 0, 0, 0};

        table[7][0][13][0] = new int[] {0, 1, 0, 0};
        table[7][0][13][1] = new int[] {0, 0, 0, 0};
        table[7][0][13][2] = new int[] {0, 0, 1, 0};
        table[7][0][13][3] = new int[] {0, 0, 1, 0};

        table[7][0][14][0] = new int[] {0, 0, 0, 0};
        table[7][0][14][1] = new int[] {0, 0, 0, 0};
        table[7][0][14][2] = new int[] {0, 1, 0, 0};
        table[7][0][14][3] = new int[] {0, 1, 0, 0};

        table[7][0][3][0] = new int[] {0, 0, 1, 0};
        table[7][0][3][1] = new int[] {0, 0, 0, 0};
        table[7][0][3][2] = new int[] {0, 0, 0, 0};
        table[7][0][3][3] = new int[] {0, 0, 0, 0};

        table[7][0][4][0] = new int[] {0, 0, 0, 0};
        table[7][0][4][1] = new int[] {0, 0, 0, 0};
        table[7][0][4][2] = new int[] {0, 0, 0, 0};
        table[7][0][4][3] = new int[] {0, 0, 0, 0};

        table[8][0][8][0] = new int[] {0, 0, 0, 0};
        table[8][0][8][1] = new int[] {0, 0, 0, 0};
        table[8][0][8][2] = new int[] {1, 1, 0, 0};
        table[8][0][8][3] = new int[] {0, 0, 0, 0};

        table[8][0][2][0] = new int[] {0, 0, 0, 0};
        table[8][0][2][1] = new int[] {0, 1, 0, 0};

        table[8][0][9][0] = new int[] {1, 0, 0, 0};
        table[8][0][9][1] = new int[] {1, 0, 0, 0};
        table[8][0][9][2] = new int[] {1, 0, 0, 0};
        table[8][0][9][3] = new int[] {0, 0, 0, 0};

        table[8][0][10][0] = new int[] {1, 0, 0, 0};

        table[8][0][11][0] = new int[] {1, 1, 0, 0};
        table[8][0][11][1] = new int[] {0, 0, 0, 0};
        table[8][0][11][2] = new int[] {0, 1, 0, 0};
        table[8][0][11][3] = new int[] {0, 0, 0, 0};

        table[8][0][12][0] = new int[] {1, 0, 0, 0};
        table[8][0][12][1] = new int[] {0, 0, 0, 0};
        table[8][0][12][2] = new int[] {0, 1, 0, 0};
        table[8][0][12][3] = new int[] {1, 0, 0, 0};

        table[8][0][13][0] = new int[] {1, 1, 0, 0};
        table[8][0][13][1] = new int[] {1, 0, 0, 0};
        table[8][0][13][2] = new int[] {0, 0, 0, 0};
        table[8][0][13][3] = new int[] {0, 0, 0, 0};

        table[8][0][14][0] = new int[] {0, 0, 0, 0};
        table[8][0][14][1] = new int[] {0, 0, 0, 0};
        table[8][0][14][2] = new int[] {0, 1, 0, 0};
        table[8][0][14][3] = new int[] {0, 1, 0, 0};

        table[8][0][3][0] = new int[] {0, 0, 0, 0};
        table[8][0][3][1] = new int[] {0, 0, 0, 0};
        table[8][0][3][2] = new int[] {1, 0, 0, 0};
        table[8][0][3][3] = new int[] {0, 0, 0, 0};

        table[8][0][4][0] = new int[] {0, 0, 0, 0};
        table[8][0][4][1] = new int[] {0, 0, 0, 0};
        table[8][0][4][2] = new int[] {0, 0, 0, 0};
        table[8][0][4][3] = new int[] {0, 0, 0, 0};

        // Type 2 is fifth in rotationOrder, after 6, 7 and 8, so its groups start at 2 itself and
        // leave out those larger ids. Its pairs with 1, 6, 7 and 8 as the second type come from
        // mirroring.
        table[2][0][2][0] = new int[] {1, 0, 1, 0};
        table[2][0][2][1] = new int[] {0, 0, 0, 0};

        table[2][0][9][0] = new int[] {0, 0, 0, 0};
        table[2][0][9][1] = new int[] {0, 0, 0, 0};
        table[2][0][9][2] = new int[] {0, 0, 0, 0};
        table[2][0][9][3] = new int[] {0, 0, 0, 0};

        table[2][0][10][0] = new int[] {0, 0, 0, 0};

        table[2][0][11][0] = new int[] {0, 0, 0, 0};
        table[2][0][11][1] = new int[] {1, 0, 1, 0};
        table[2][0][11][2] = new int[] {0, 0, 0, 0};
        table[2][0][11][3] = new int[] {1, 0, 1, 0};

        table[2][0][12][0] = new int[] {0, 0, 0, 0};
        table[2][0][12][1] = new int[] {1, 0, 0, 0};
        table[2][0][12][2] = new int[] {0, 0, 0, 0};
        table[2][0][12][3] = new int[] {0, 0, 1, 0};

        table[2][0][13][0] = new int[] {0, 0, 0, 0};
        table[2][0][13][1] = new int[] {0, 0, 1, 0};
        table[2][0][13][2] = new int[] {0, 0, 0, 0};
        table[2][0][13][3] = new int[] {1, 0, 0, 0};

        table[2][0][14][0] = new int[] {0, 0, 1, 0};
        table[2][0][14][1] = new int[] {1, 0, 0, 0};
        table[2][0][14][2] = new int[] {1, 0, 0, 0};
        table[2][0][14][3] = new int[] {0, 0, 1, 0};

        table[2][0][3][0] = new int[] {0, 0, 0, 0};
        table[2][0][3][1] = new int[] {0, 0, 0, 0};
        table[2][0][3][2] = new int[] {0, 0, 0, 0};
        table[2][0][3][3] = new int[] {0, 0, 0, 0};

        table[2][0][4][0] = new int[] {0, 0, 0, 0};
        table[2][0][4][1] = new int[] {0, 0, 0, 0};
        table[2][0][4][2] = new int[] {0, 0, 0, 0};
        table[2][0][4][3] = new int[] {0, 0, 0, 0};

        table[9][0][9][0] = new int[] {1, 0, 1, 0};
        table[9][0][9][1] = new int[] {1, 1, 0, 0};
        table[9][0][9][2] = new int[] {1, 1, 1, 0};
        table[9][0][9][3] = new int[] {0, 1, 1, 0};

        table[9][0][10][0] = new int[] {1, 1, 1, 0};

        table[9][0][11][0] = new int[] {1, 0, 0, 0};
        table[9][0][11][1] = new int[] {0, 1, 0, 0};
        table[9][0][11][2] = new int[] {0, 0, 1, 0};
        table[9][0][11][3] = new int[] {0, 0, 0, 0};

        table[9][0][12][0] = new int[] {1, 1, 0, 0};
        table[9][0][12][1] = new int[] {0, 1, 1, 0};
        table[9][0][12][2] = new int[] {0, 0, 1, 0};
        table[9][0][12][3] = new int[] {1, 0, 0, 0};

        table[9][0][13][0] = new int[] {1, 0, 0, 0};
        table[9][0][13][1] = new int[] {1, 1, 0, 0};
        table[9][0][13][2] = new int[] {0, 1, 1, 0};
        table[9][0][13][3] = new int[] {0, 0, 1, 0};

        table[9][0][14][0] = new int[] {0, 0, 0, 0};
        table[9][0][14][1] = new int[] {0, 0, 0, 0};
        table[9][0][14][2] = new int[] {0, 0, 0, 0};
        table[9][0][14][3] = new int[] {0, 0, 0, 0};

        table[9][0][3][0] = new int[] {0, 0, 1, 0};
        table[9][0][3][1] = new int[] {0, 0, 0, 0};
        table[9][0][3][2] = new int[] {1, 0, 0, 0};
        table[9][0][3][3] = new int[] {0, 1, 0, 0};

        table[9][0][4][0] = new int[] {0, 0, 0, 0};
        table[9][0][4][1] = new int[] {0, 0, 0, 0};
        table[9][0][4][2] = new int[] {0, 0, 0, 0};
        table[9][0][4][3] = new int[] {0, 0, 0, 0};

        // This is the only self entry for type 10, and every slot is 1. If rotationCounts[10] is
        // 1, the derive loop for outerRot runs zero times for this pair, so rotation 0 is the only
        // filled rotation.
        table[10][0][10][0] = new int[] {1, 1, 1, 1};

        table[10][0][11][0] = new int[] {1, 0, 0, 0};
        table[10][0][11][1] = new int[] {0, 1, 0, 0};
        table[10][0][11][2] = new int[] {0, 0, 1, 0};
        table[10][0][11][3] = new int[] {0, 0, 0, 1};

        table[10][0][12][0] = new int[] {1, 1, 0, 0};
        table[10][0][12][1] = new int[] {0, 1, 1, 0};
        table[10][0][12][2] = new int[] {0, 0, 1, 1};
        table[10][0][12][3] = new int[] {1, 0, 0, 1};

        table[10][0][13][0] = new int[] {1, 0, 0, 1};
        table[10][0][13][1] = new int[] {1, 1, 0, 0};
        table[10][0][13][2] = new int[] {0, 1, 1, 0};
        table[10][0][13][3] = new int[] {0, 0, 1, 1};

        table[10][0][14][0] = new int[] {0, 0, 0, 0};
        table[10][0][14][1] = new int[] {0, 0, 0, 0};
        table[10][0][14][2] = new int[] {0, 0, 0, 0};
        table[10][0][14][3] = new int[] {0, 0, 0, 0};

        table[10][0][3][0] = new int[] {0, 0, 1, 0};
        table[10][0][3][1] = new int[] {0, 0, 0, 1};
        table[10][0][3][2] = new int[] {1, 0, 0, 0};
        table[10][0][3][3] = new int[] {0, 1, 0, 0};

        table[10][0][4][0] = new int[] {0, 0, 0, 0};
        table[10][0][4][1] = new int[] {0, 0, 0, 0};
        table[10][0][4][2] = new int[] {0, 0, 0, 0};
        table[10][0][4][3] = new int[] {0, 0, 0, 0};

        table[11][0][11][0] = new int[] {0, 1, 0, 1};
        table[11][0][11][1] = new int[] {0, 0, 0, 0};
        table[11][0][11][2] = new int[] {0, 1, 1, 1};
        table[11][0][11][3] = new int[] {0, 0, 0, 0};

        table[11][0][12][0] = new int[] {0, 0, 0, 1};
        table[11][0][12][1] = new int[] {0, 0, 1, 0};
        table[11][0][12][2] = new int[] {0, 1, 1, 0};
        table[11][0][12][3] = new int[] {0, 0, 0, 0};

        table[11][0][13][0] = new int[] {0, 1, 0, 0};
        table[11][0][13][1] = new int[] {0, 0, 0, 0};
        table[11][0][13][2] = new int[] {0, 0, 1, 1};
        table[11][0][13][3] = new int[] {0, 0, 1, 0};

        table[11][0][14][0] = new int[] {0, 0, 0, 1};
        table[11][0][14][1] = new int[] {0, 0, 0, 1};
        table[11][0][14][2] = new int[] {0, 1, 0, 0};
        table[11][0][14][3] = new int[] {0, 1, 0, 0};

        table[11][0][3][0] = new int[] {0, 0, 1, 0};
        table[11][0][3][1] = new int[] {0, 0, 0, 0};
        table[11][0][3][2] = new int[] {0, 0, 0, 0};
        table[11][0][3][3] = new int[] {0, 0, 0, 0};

        table[11][0][4][0] = new int[] {0, 0, 0, 0};
        table[11][0][4][1] = new int[] {0, 0, 0, 0};
        table[11][0][4][2] = new int[] {0, 0, 0, 0};
        table[11][0][4][3] = new int[] {0, 0, 0, 0};

        table[12][0][12][0] = new int[] {0, 0, 0, 0};
        table[12][0][12][1] = new int[] {0, 0, 1, 0};
        table[12][0][12][2] = new int[] {0, 1, 1, 1};
        table[12][0][12][3] = new int[] {0, 0, 0, 1};

        table[12][0][13][0] = new int[] {0, 1, 0, 1};
        table[12][0][13][1] = new int[] {0, 0, 0, 0};
        table[12][0][13][2] = new int[] {0, 0, 1, 0};
        table[12][0][13][3] = new int[] {0, 0, 1, 1};

        table[12][0][14][0] = new int[] {0, 0, 0, 0};
        table[12][0][14][1] = new int[] {0, 0, 0, 0};
        table[12][0][14][2] = new int[] {0, 1, 0, 0};
        table[12][0][14][3] = new int[] {0, 1, 0, 0};

        table[12][0][3][0] = new int[] {0, 0, 1, 0};
        table[12][0][3][1] = new int[] {0, 0, 0, 1};
        table[12][0][3][2] = new int[] {0, 0, 0, 0};
        table[12][0][3][3] = new int[] {0, 0, 0, 0};

        table[12][0][4][0] = new int[] {0, 0, 0, 0};
        table[12][0][4][1] = new int[] {0, 0, 0, 0};
        table[12][0][4][2] = new int[] {0, 0, 0, 0};
        table[12][0][4][3] = new int[] {0, 0, 0, 0};

        table[13][0][13][0] = new int[] {0, 0, 0, 0};
        table[13][0][13][1] = new int[] {0, 1, 0, 0};
        table[13][0][13][2] = new int[] {0, 1, 1, 1};
        table[13][0][13][3] = new int[] {0, 0, 1, 0};

        table[13][0][14][0] = new int[] {0, 0, 0, 1};
        table[13][0][14][1] = new int[] {0, 0, 0, 1};
        table[13][0][14][2] = new int[] {0, 0, 0, 0};
        table[13][0][14][3] = new int[] {0, 0, 0, 0};

        table[13][0][3][0] = new int[] {0, 0, 1, 0};
        table[13][0][3][1] = new int[] {0, 0, 0, 0};
        table[13][0][3][2] = new int[] {0, 0, 0, 0};
        table[13][0][3][3] = new int[] {0, 1, 0, 0};

        table[13][0][4][0] = new int[] {0, 0, 0, 0};
        table[13][0][4][1] = new int[] {0, 0, 0, 0};
        table[13][0][4][2] = new int[] {0, 0, 0, 0};
        table[13][0][4][3] = new int[] {0, 0, 0, 0};

        table[14][0][14][0] = new int[] {0, 0, 0, 0};
        table[14][0][14][1] = new int[] {1, 0, 0, 0};
        table[14][0][14][2] = new int[] {1, 1, 0, 0};
        table[14][0][14][3] = new int[] {0, 1, 0, 0};

        table[14][0][3][0] = new int[] {0, 0, 0, 0};
        table[14][0][3][1] = new int[] {0, 0, 0, 0};
        table[14][0][3][2] = new int[] {0, 0, 0, 0};
        table[14][0][3][3] = new int[] {0, 0, 0, 0};

        table[14][0][4][0] = new int[] {0, 0, 0, 0};
        table[14][0][4][1] = new int[] {0, 0, 0, 0};
        table[14][0][4][2] = new int[] {0, 0, 0, 0};
        table[14][0][4][3] = new int[] {0, 0, 0, 0};

        // Types 3 and 4 are last in rotationOrder, so type 3 lists only itself and type 4, and
        // type 4 lists only itself. Every other pair with one of them as the first type is
        // mirrored.
        table[3][0][3][0] = new int[] {0, 0, 0, 0};
        table[3][0][3][1] = new int[] {0, 0, 0, 0};
        table[3][0][3][2] = new int[] {1, 0, 0, 0};
        table[3][0][3][3] = new int[] {0, 0, 0, 0};

        table[3][0][4][0] = new int[] {0, 0, 0, 0};
        table[3][0][4][1] = new int[] {0, 0, 0, 0};
        table[3][0][4][2] = new int[] {0, 0, 0, 0};
        table[3][0][4][3] = new int[] {0, 0, 0, 0};

        // Every literal entry with type 4 as the second type is zero, as is this self entry.
        // Shifting and mirroring only move these zeros, so every filled cell that involves type 4
        // is all zeros.
        table[4][0][4][0] = new int[] {0, 0, 0, 0};
        table[4][0][4][1] = new int[] {0, 0, 0, 0};
        table[4][0][4][2] = new int[] {0, 0, 0, 0};
        table[4][0][4][3] = new int[] {0, 0, 0, 0};

        // rotated[a][b] is set when pair (a, b) is derived from its literal rotation-0 entries,
        // and the check on rotated[other][source] then sends the reverse pair to mirroring. The
        // array is local, so each call starts with no pair marked.
        boolean[][] rotated = new boolean[15][15];

        // The outer order matters: a pair is mirrored only after its reverse pair has been fully
        // derived, and that holds because the reverse's source comes earlier in rotationOrder.
        // Tracing source 1: each other id finds rotated[other][1] false, so all thirteen pairs
        // with 1 first are derived. At source 6, other 1 finds rotated[1][6] true and is mirrored.
        for (int source : rotationOrder) {
            for (int other : rotationOrder) {
                // When other equals source, the flag is checked before it is set, so a self pair
                // is derived on its first visit and is never mirrored.
                if (!rotated[other][source]) {
                    rotated[source][other] = true;

                    // Derive the remaining rotations of the source from its rotation 0
                    for (int outerRot = 1; outerRot <= RotationRules.rotationCounts[source] - 1; outerRot++) {
                        // innerRot covers every rotation of the other type, so
                        // table[source][0][other][k] must be non-null for each k below
                        // rotationCounts[other]. Rotation 0 of the source is never written in this
                        // branch and keeps its literal arrays.
                        for (int innerRot = 0; innerRot <= RotationRules.rotationCounts[other] - 1; innerRot++) {
                            // Each cell gets a fresh array, so a derived entry shares no storage
                            // with the literal entries it is copied from.
                            table[source][outerRot][other][innerRot] = new int[4];
                            // Turning the source by outerRot is treated as keeping it at rotation
                            // 0 and turning the other type back by outerRot, with side indices
                            // also shifted back by outerRot. Java's % keeps the dividend's sign.
                            // Adding 2 * rotationCounts[other] and 4 keeps both dividends
                            // non-negative for outerRot up to 3 when rotationCounts[other] is at
                            // least 2; for a count of 1 the index is 0 whatever the sign. Example
                            // with rotationCounts[other] = 4, outerRot = 1, innerRot = 0: the
                            // other's rotation is (-1 + 8 + 0) % 4 = 3, and slot 0 takes side
                            // (0 - 1 + 4) % 4 = 3 of that entry.
                            table[source][outerRot][other][innerRot][0] = table[source][0][other][(-outerRot + 2 * RotationRules.rotationCounts[other] + innerRot) % RotationRules.rotationCounts[other]][(0 - outerRot + 4) % 4];
                            // Slot s takes side (s - outerRot) mod 4, which rotates the four slots
                            // by outerRot. If rotationCounts[6] is 4, table[1][1][6][0] reads
                            // table[1][0][6][3] = {0,0,1,0}, whose sides 3, 0, 1 and 2 give
                            // {0,0,0,1}.
                            table[source][outerRot][other][innerRot][1] = table[source][0][other][(-outerRot + 2 * RotationRules.rotationCounts[other] + innerRot) % RotationRules.rotationCounts[other]][(1 - outerRot + 4) % 4];
                            // All four statements compute the same other-rotation index, so all
                            // four slots come from one literal entry; only the side index differs.
                            table[source][outerRot][other][innerRot][2] = table[source][0][other][(-outerRot + 2 * RotationRules.rotationCounts[other] + innerRot) % RotationRules.rotationCounts[other]][(2 - outerRot + 4) % 4];
                            table[source][outerRot][other][innerRot][3] = table[source][0][other][(-outerRot + 2 * RotationRules.rotationCounts[other] + innerRot) % RotationRules.rotationCounts[other]][(3 - outerRot + 4) % 4];
                        }
                    }

                } else {
                    // The reverse pair is already filled; mirror it with the ends swapped
                    for (int outerRot = 0; outerRot <= RotationRules.rotationCounts[source] - 1; outerRot++) {
                        // Mirroring covers outerRot 0 as well, because literals exist only for the
                        // reverse pair. It reads table[other][innerRot][source][outerRot], which
                        // the earlier derivation filled: rotation 0 from the literals and higher
                        // rotations from the shift.
                        for (int innerRot = 0; innerRot <= RotationRules.rotationCounts[other] - 1; innerRot++) {
                            table[source][outerRot][other][innerRot] = new int[4];
                            // Slot s takes side (s + 2) mod 4 of the reverse entry, which swaps 0
                            // with 2 and 1 with 3. Example: table[6][0][1][0] reads
                            // table[1][0][6][0] = {1,0,0,0} and becomes {0,0,1,0}.
                            table[source][outerRot][other][innerRot][0] = table[other][innerRot][source][outerRot][2];
                            table[source][outerRot][other][innerRot][1] = table[other][innerRot][source][outerRot][3];
                            table[source][outerRot][other][innerRot][2] = table[other][innerRot][source][outerRot][0];
                            table[source][outerRot][other][innerRot][3] = table[other][innerRot][source][outerRot][1];
                        }
                    }
                }
            }
        }

        // The caller receives the table itself, and every slot array in it was allocated during
        // this call, either as a literal or by one of the two loops.
        return table;
    }
}
