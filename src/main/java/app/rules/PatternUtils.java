package app.rules;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Pattern helpers and the string forms of a level's columns. A pattern is written row by row,
 * rows split by ';', cells by ',' and a cell's values by spaces ("6 0 0,1 1 0;..."); a goal is
 * its sizes split by ','; a solution or hint series is its cells "row col" split by ';'.
 */
public class PatternUtils {

    public static String formatPattern(int[][][] pattern) {
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < pattern.length; i++) {
            if (i > 0) sb.append(';');
            for (int j = 0; j < pattern[i].length; j++) {
                if (j > 0) sb.append(',');
                sb.append(join(pattern[i][j], " "));
            }
        }
        return sb.toString();
    }

    public static int[][][] parsePattern(String text) {
        String[] rows = text.split(";");
        int[][][] pattern = new int[rows.length][][];
        for (int i = 0; i < rows.length; i++) {
            String[] cells = rows[i].split(",", -1);
            pattern[i] = new int[cells.length][];
            for (int j = 0; j < cells.length; j++) {
                pattern[i][j] = cells[j].trim().isEmpty() ? null : parseInts(cells[j], " ");
            }
        }
        return pattern;
    }

    public static String formatGoal(int[] goal) {
        return join(goal, ",");
    }

    public static int[] parseGoal(String text) {
        return parseInts(text, ",");
    }

    /**
     * Links use the pattern's form, a cell holding the "row col" of its partner and staying empty
     * when it has none; a null or empty text means a level without links, given as null.
     */
    public static int[][][] parseLinks(String text) {
        return text == null || text.isEmpty() ? null : parsePattern(text);
    }

    public static String formatSolution(int[][] solution) {
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < solution.length; i++) {
            if (i > 0) sb.append(';');
            sb.append(join(solution[i], " "));
        }
        return sb.toString();
    }

    public static int[][] parseSolution(String text) {
        if (text == null || text.isEmpty()) return new int[0][];
        String[] cells = text.split(";");
        int[][] solution = new int[cells.length][];
        for (int i = 0; i < cells.length; i++) solution[i] = parseInts(cells[i], " ");
        return solution;
    }

    /** A hint series is stored in the solution's form (formatSolution); null or empty is none. */
    public static List<int[]> parseHintSeries(String text) {
        return new ArrayList<>(Arrays.asList(parseSolution(text)));
    }

    public static int[][][] copyPattern(int[][][] pattern) {
        int[][][] copy = new int[pattern.length][][];
        for (int i = 0; i < pattern.length; i++) {
            copy[i] = new int[pattern[i].length][];
            for (int j = 0; j < pattern[i].length; j++) copy[i][j] = pattern[i][j].clone();
        }
        return copy;
    }

    /** Each cell's values as text; without withFlag the evolution flag is left out. */
    public static String[][][] toLabels(int[][][] pattern, boolean withFlag) {
        String[][][] labels = new String[pattern.length][][];
        for (int i = 0; i < pattern.length; i++) {
            labels[i] = new String[pattern[i].length][];
            for (int j = 0; j < pattern[i].length; j++) {
                int n = withFlag ? pattern[i][j].length : Math.min(2, pattern[i][j].length);
                labels[i][j] = new String[n];
                for (int k = 0; k < n; k++) labels[i][j][k] = String.valueOf(pattern[i][j][k]);
            }
        }
        return labels;
    }

    /** Backward quarter turns that take a piece of this type from rotation back to target. */
    public static int computeRotation(int type, int target, int rotation) {
        return RotationRules.rotate(type, target, rotation);
    }

    private static String join(int[] values, String separator) {
        StringBuilder sb = new StringBuilder();
        for (int k = 0; k < values.length; k++) {
            if (k > 0) sb.append(separator);
            sb.append(values[k]);
        }
        return sb.toString();
    }

    private static int[] parseInts(String text, String separator) {
        String[] parts = text.trim().split(separator);
        int[] values = new int[parts.length];
        for (int k = 0; k < parts.length; k++) values[k] = Integer.parseInt(parts[k].trim());
        return values;
    }
}
