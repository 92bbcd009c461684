/*
 * Holds one LEVEL row, read once from a cursor. The text columns stay in the encoded form
 * DatabaseHelper wrote with PatternUtils and are not parsed here.
 */
package com.belroto.braingames.db;

import android.database.Cursor;

/**
 * One stored level: key pattern, opening pattern, goals and solution in PatternUtils' text form,
 * its moves, and its place in a section of sublevels.
 */
public class Level {
    private final long id;
    /**
     * Filled from the LEVEL column: the level number within its pack, which DatabaseHelper seeds
     * from 1 up to the pack's limit.
     */
    private final int realLevel;
    private final String pattern;
    private final String openingPattern;
    private final String goal;
    private final int nbMoves;
    /**
     * DatabaseHelper seeds this as empty text.
     */
    private final String links;
    private final String solution;
    private final int section;
    private final int sublevel;
    private final int nbSublevel;

    /**
     * Needs a cursor positioned on a row that holds every column named below; a missing column
     * makes getColumnIndexOrThrow throw.
     */
    Level(Cursor c) {
        id = c.getLong(c.getColumnIndexOrThrow("ID"));
        realLevel = c.getInt(c.getColumnIndexOrThrow("LEVEL"));
        pattern = c.getString(c.getColumnIndexOrThrow("PATTERN"));
        openingPattern = c.getString(c.getColumnIndexOrThrow("OPENING_PATTERN"));
        goal = c.getString(c.getColumnIndexOrThrow("GOAL"));
        nbMoves = c.getInt(c.getColumnIndexOrThrow("NB_MOVES"));
        links = c.getString(c.getColumnIndexOrThrow("LINKS"));
        solution = c.getString(c.getColumnIndexOrThrow("SOLUTION"));
        // Section, sublevel and sublevel count were seeded from LevelConfig's sections array and
        // from getSublevel and getSublevelCount.
        section = c.getInt(c.getColumnIndexOrThrow("SECTION"));
        sublevel = c.getInt(c.getColumnIndexOrThrow("SUBLEVEL"));
        nbSublevel = c.getInt(c.getColumnIndexOrThrow("NB_SUBLEVEL"));
    }

    public long getId() {
        return id;
    }

    public int getRealLevel() {
        return realLevel;
    }

    /** The key pattern: the solved board. */
    public String getSublevelPattern() {
        return pattern;
    }

    public String getOpeningPattern() {
        return openingPattern;
    }

    public String getGoal() {
        return goal;
    }

    public int getNbMoves() {
        return nbMoves;
    }

    public String getLinks() {
        return links;
    }

    public String getSolutionSeries() {
        return solution;
    }

    public int getSection() {
        return section;
    }

    public int getSublevel() {
        return sublevel;
    }

    public int getNbSublevel() {
        return nbSublevel;
    }
}
