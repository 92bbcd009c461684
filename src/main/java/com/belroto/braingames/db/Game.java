/*
 * Holds one GAME row, read from a cursor at construction. Every field is final, so an updated game
 * comes from rereading the row, which is what DaoGame's write methods return.
 */
package com.belroto.braingames.db;

import android.database.Cursor;

/**
 * One played level of a pack: its score, moves, tries, help used and hint series (cells in the
 * solution's text form).
 */
public class Game {
    private final long id;
    private final String mode;
    private final String pack;
    /**
     * Filled from the LEVEL column: the level's number within its pack.
     */
    private final int realLevel;
    private final int score;
    private final int sectionScore;
    private final boolean finished;
    private final int nbMoves;
    private final int nbTry;
    private final int nbMoreMoves;
    /**
     * Kept as a number, while the solution flag below is read as a boolean.
     */
    private final int hintRequested;
    private final boolean solutionRequested;
    private final String hintSeries;

    /**
     * Reads the cursor's current row, so the caller must already have moved onto a row. Each
     * column named here must be in the result, or getColumnIndexOrThrow throws
     * IllegalArgumentException.
     */
    Game(Cursor c) {
        id = c.getLong(c.getColumnIndexOrThrow("ID"));
        mode = c.getString(c.getColumnIndexOrThrow("MODE"));
        pack = c.getString(c.getColumnIndexOrThrow("PACK"));
        realLevel = c.getInt(c.getColumnIndexOrThrow("LEVEL"));
        score = c.getInt(c.getColumnIndexOrThrow("SCORE"));
        sectionScore = c.getInt(c.getColumnIndexOrThrow("SECTION_SCORE"));
        // Integer flag: any non-zero value reads as true.
        finished = c.getInt(c.getColumnIndexOrThrow("FINISHED")) != 0;
        nbMoves = c.getInt(c.getColumnIndexOrThrow("NB_MOVES"));
        nbTry = c.getInt(c.getColumnIndexOrThrow("NB_TRY"));
        nbMoreMoves = c.getInt(c.getColumnIndexOrThrow("NB_MORE_MOVES"));
        hintRequested = c.getInt(c.getColumnIndexOrThrow("HINT_REQUESTED"));
        solutionRequested = c.getInt(c.getColumnIndexOrThrow("SOLUTION_REQUESTED")) != 0;
        // Null until a hint is appended, and null again after resetHintSeries clears the column.
        hintSeries = c.getString(c.getColumnIndexOrThrow("HINT_SERIES"));
    }

    public long getId() {
        return id;
    }

    public String getMode() {
        return mode;
    }

    public String getPack() {
        return pack;
    }

    public int getRealLevel() {
        return realLevel;
    }

    public int getScore() {
        return score;
    }

    public int getSectionScore() {
        return sectionScore;
    }

    public boolean getFinished() {
        return finished;
    }

    public int getNb_moves() {
        return nbMoves;
    }

    public int getNb_try() {
        return nbTry;
    }

    public int getNb_more_moves() {
        return nbMoreMoves;
    }

    public int getHintRequested() {
        return hintRequested;
    }

    public boolean getSolutionRequested() {
        return solutionRequested;
    }

    public String getHintSeries() {
        return hintSeries;
    }
}
