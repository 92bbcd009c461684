package groups;

import java.util.AbstractMap;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.Map;

import app.rules.AdjacencyMatrix;
import app.rules.PatternGroup;
import board.Cell;

/**
 * Splits a pattern into its joined groups of non-empty cells.
 */
public class GroupBuilder {

    private static final int[][] SIDES = {{-1, 0}, {0, 1}, {1, 0}, {0, -1}};

    /**
     * Each group lists its cells as Cells, first cell in reading order first. Groups come largest
     * first, groups of equal size in the reading order of their first cell, so their sizes can be
     * compared with a level's goals by List.equals.
     */
    public static List<Map.Entry<PatternGroup, ArrayList>> findGroups(int[][][] pattern) {
        AdjacencyMatrix.getInstance();
        int[][][][][] adjacency = AdjacencyMatrix.adjacency;
        boolean[][] seen = new boolean[pattern.length][];
        for (int i = 0; i < pattern.length; i++) seen[i] = new boolean[pattern[i].length];
        List<ArrayList<Cell>> found = new ArrayList<>();
        for (int i = 0; i < pattern.length; i++) {
            for (int j = 0; j < pattern[i].length; j++) {
                if (seen[i][j] || pattern[i][j][0] == 0) continue;
                ArrayList<Cell> group = new ArrayList<>();
                ArrayDeque<int[]> queue = new ArrayDeque<>();
                seen[i][j] = true;
                queue.add(new int[] {i, j});
                while (!queue.isEmpty()) {
                    int[] p = queue.poll();
                    int[] piece = pattern[p[0]][p[1]];
                    group.add(new Cell(p[0], p[1], piece[0], piece[1]));
                    for (int side = 0; side < 4; side++) {
                        int r = p[0] + SIDES[side][0];
                        int c = p[1] + SIDES[side][1];
                        if (r < 0 || r >= pattern.length || c < 0 || c >= pattern[r].length || seen[r][c]) continue;
                        int[] other = pattern[r][c];
                        if (other[0] != 0 && adjacency[piece[0]][piece[1]][other[0]][other[1]][side] == 1) {
                            seen[r][c] = true;
                            queue.add(new int[] {r, c});
                        }
                    }
                }
                found.add(group);
            }
        }
        found.sort(Comparator.comparingInt(g -> -g.size()));
        List<Map.Entry<PatternGroup, ArrayList>> groups = new ArrayList<>();
        for (ArrayList<Cell> group : found) {
            groups.add(new AbstractMap.SimpleEntry<PatternGroup, ArrayList>(new PatternGroup(groups.size()), group));
        }
        return groups;
    }
}
