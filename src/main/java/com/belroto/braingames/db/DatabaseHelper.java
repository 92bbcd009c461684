/*
 * Creates the SQLite schema on first open and seeds it from LevelConfig. onCreate builds the four
 * tables, then handles each key in PACK_KEYS order. For each pack it prepares the levels and
 * writes one LEVEL row per level from 1 to the pack's limit, with patterns, goal and solution
 * turned into text by PatternUtils. It then adds a PACK_INFO row for that pack, marked as not
 * bought.
 */
package com.belroto.braingames.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import app.rules.PatternUtils;
import levels.LevelConfig;

/**
 * The game's database: the player (USER), played levels (GAME), level content (LEVEL) and pack
 * purchase states (PACK_INFO). LEVEL and PACK_INFO are filled at creation from LevelConfig.
 */
public class DatabaseHelper extends SQLiteOpenHelper {
    public static final String DATABASE_NAME = "braingames.db";
    /**
     * SQLiteOpenHelper runs onCreate only when the database does not exist yet, so seeded rows
     * stay as first written. A raised version would reach the empty onUpgrade and leave existing
     * tables untouched.
     */
    private static final int DATABASE_VERSION = 1;
    /** Insertion order: the LEVEL ids of r1 are its level numbers. */
    static final String[] PACK_KEYS = {"r1", "r2", "r3", "r4", "r5", "r6", "tuto", "g1", "g2", "g3", "g4", "g5", "g6"};

    public DatabaseHelper(Context context) {
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // USER dates are text columns, while GAME.DATE_MAJ is an integer that DaoGame fills with
        // milliseconds.
        db.execSQL("CREATE TABLE USER (ID INTEGER PRIMARY KEY AUTOINCREMENT, COINS INTEGER DEFAULT 0,"
                + " PRO_VERSION INTEGER DEFAULT 0, FRIENDS_INVITED INTEGER DEFAULT 0, INVITED_TYPE INTEGER DEFAULT 0,"
                + " SCORE_GENIUS INTEGER DEFAULT 0, NB_MOVES_GENIUS INTEGER DEFAULT 0, SCORE_RELAX INTEGER DEFAULT 0,"
                + " NB_MOVES_RELAX INTEGER DEFAULT 0, TUTO_DONE INTEGER DEFAULT 0, DATE_CREA TEXT, DATE_MAJ TEXT)");
        db.execSQL("CREATE TABLE GAME (ID INTEGER PRIMARY KEY AUTOINCREMENT, MODE TEXT, PACK TEXT, LEVEL INTEGER,"
                + " SCORE INTEGER DEFAULT 0, SECTION_SCORE INTEGER DEFAULT 0, FINISHED INTEGER DEFAULT 0,"
                + " NB_MOVES INTEGER DEFAULT 0, NB_TRY INTEGER DEFAULT 0, NB_MORE_MOVES INTEGER DEFAULT 0,"
                + " HINT_REQUESTED INTEGER DEFAULT 0, SOLUTION_REQUESTED INTEGER DEFAULT 0, HINT_SERIES TEXT,"
                + " DATE_MAJ INTEGER DEFAULT 0)");
        db.execSQL("CREATE TABLE LEVEL (ID INTEGER PRIMARY KEY AUTOINCREMENT, MODE TEXT, PACK TEXT, LEVEL INTEGER,"
                + " PATTERN TEXT, OPENING_PATTERN TEXT, GOAL TEXT, NB_MOVES INTEGER, LINKS TEXT, SOLUTION TEXT,"
                + " SECTION INTEGER, SUBLEVEL INTEGER, NB_SUBLEVEL INTEGER)");
        db.execSQL("CREATE TABLE PACK_INFO (ID INTEGER PRIMARY KEY AUTOINCREMENT, PACK TEXT UNIQUE, STATUT INTEGER DEFAULT 0)");
        for (String key : PACK_KEYS) {
            LevelConfig c = LevelConfig.forKey(key);
            // This must run before the arrays below are read; the loop reads them at indices 1 to
            // limit.
            c.prepareLevels();
            for (int l = 1; l <= c.limit; l++) {
                ContentValues v = new ContentValues();
                v.put("MODE", c.name);
                v.put("PACK", c.id);
                v.put("LEVEL", l);
                v.put("PATTERN", PatternUtils.formatPattern(c.patterns[l]));
                v.put("OPENING_PATTERN", PatternUtils.formatPattern(c.openingPatterns[l]));
                v.put("GOAL", PatternUtils.formatGoal(c.goals[l]));
                v.put("NB_MOVES", c.nbMoves[l]);
                v.put("LINKS", "");
                v.put("SOLUTION", PatternUtils.formatSolution(c.solutions[l]));
                v.put("SECTION", c.sections[l]);
                v.put("SUBLEVEL", c.getSublevel(l));
                v.put("NB_SUBLEVEL", c.getSublevelCount(l));
                db.insert("LEVEL", null, v);
            }
            ContentValues p = new ContentValues();
            p.put("PACK", c.id);
            // Every pack starts unbought, and a purchase later changes STATUT through
            // DaoPackInfo.updatePackInfo.
            p.put("STATUT", PackStatut.NON_ACHETE.getValue());
            db.insert("PACK_INFO", null, p);
        }
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }
}
