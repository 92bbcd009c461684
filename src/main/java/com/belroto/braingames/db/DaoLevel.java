/*
 * Reads the one LEVEL row matched by mode, pack and level number and wraps it in a Level, or
 * returns null when no row matches. The cursor is closed even if building the Level throws.
 */
package com.belroto.braingames.db;

import android.database.Cursor;

public class DaoLevel {
    private final DatabaseHelper helper;

    public DaoLevel(DatabaseHelper helper) {
        this.helper = helper;
    }

    /** The stored level of a pack, or null. */
    public Level getLevel(String mode, String pack, int level) {
        Cursor c = helper.getReadableDatabase().rawQuery("SELECT * FROM LEVEL WHERE MODE = ? AND PACK = ? AND LEVEL = ?",
                new String[] {mode, pack, String.valueOf(level)});
        try {
            return c.moveToFirst() ? new Level(c) : null;
        } finally {
            c.close();
        }
    }
}
