/*
 * Checks the five-level table that ShapeTable builds, indexed by piece type, its rotation,
 * neighbour type, neighbour rotation and side. It is checked against fixed entries, against its
 * own symmetry and against the raw resource that AdjacencyMatrix loads. The file also pins how
 * RotationRules and PatternUtils count turns.
 */
package app.rules;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;

import org.junit.Test;

public class ShapeTableTest {

    @Test
    public void derivedAndMirroredEntries() {
        int[][][][][] table = ShapeTable.buildRotationTable();
        // A vertical line turned once lies flat: two of them join left and right.
        assertArrayEquals(new int[] {0, 1, 0, 1}, table[1][1][1][1]);
        // Derived: corner 6 turned once, against corner 6 turned twice lying below it.
        assertArrayEquals(new int[] {0, 0, 1, 0}, table[6][1][6][2]);
        // Mirrored from table[1][0][6][0] = {1, 0, 0, 0}.
        assertArrayEquals(new int[] {0, 0, 1, 0}, table[6][0][1][0]);
        // Some type and rotation pairings have no entry at all, and the table holds null there
        // rather than an array of zeros.
        assertNull(table[5][0][1][0]);
        assertNull(table[1][2][1][0]);
    }

    @Test
    public void everyJoinIsSeenFromBothPieces() {
        int[][][][][] table = ShapeTable.buildRotationTable();
        // Seen from b back towards a, the side shifts by two. Side s of a against b must therefore
        // equal side (s + 2) % 4 of b against a, so side 3 is compared with side 1. Only rotations
        // below each type's rotationCounts are visited.
        for (int a : ShapeTable.rotationOrder)
            for (int ra = 0; ra < RotationRules.rotationCounts[a]; ra++)
                for (int b : ShapeTable.rotationOrder)
                    for (int rb = 0; rb < RotationRules.rotationCounts[b]; rb++)
                        for (int side = 0; side < 4; side++)
                            assertEquals(a + "/" + ra + " " + b + "/" + rb + " side " + side,
                                    table[a][ra][b][rb][side], table[b][rb][a][ra][(side + 2) % 4]);
    }

    @Test
    public void rawFileHoldsTheDefaultTable() throws IOException {
        AdjacencyMatrix matrix = AdjacencyMatrix.getInstance();
        matrix.loadDefault();
        // adjacency is static, so its reference is taken after loadDefault and before load reads
        // the file. deepEquals then compares all five levels element by element.
        int[][][][][] built = AdjacencyMatrix.adjacency;
        try (InputStream stream = new FileInputStream("src/main/res/raw/adjacency_matrix_all.txt")) {
            matrix.load(stream);
        }
        assertTrue(java.util.Arrays.deepEquals(built, AdjacencyMatrix.adjacency));
    }

    @Test
    public void turnsAreCountedPerType() {
        // The same rotations, 1 and 0, give 3 for type 6 and 1 for type 1, so the result depends
        // on the piece type too.
        assertEquals(3, RotationRules.rotate(6, 1, 0));
        assertEquals(1, RotationRules.rotate(1, 1, 0));
        assertEquals(0, RotationRules.rotate(10, 0, 0));
        // Back from rotation 0 to 1 on a four-way piece is three backward turns.
        assertEquals(3, PatternUtils.computeRotation(6, 1, 0));
        // From rotation 2 back to 1 is a single backward turn, so the count depends on direction
        // as well as distance.
        assertEquals(1, PatternUtils.computeRotation(6, 1, 2));
    }
}
