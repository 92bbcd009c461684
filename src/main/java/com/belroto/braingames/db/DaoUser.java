package com.belroto.braingames.db;

import android.content.ContentValues;
import android.database.Cursor;

import java.text.SimpleDateFormat;
import java.util.Date;

public class DaoUser {
    private final DatabaseHelper helper;

    public DaoUser(DatabaseHelper helper) {
        this.helper = helper;
    }

    static String now() {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date());
    }

    /** The player, or null before createUser. */
    public User getUser() {
        return find("SELECT * FROM USER ORDER BY ID LIMIT 1");
    }

    /** Starts a player with the given coins, created and updated now. */
    public User createUser(int coins) {
        ContentValues values = new ContentValues();
        values.put("COINS", coins);
        values.put("DATE_CREA", now());
        values.put("DATE_MAJ", now());
        long id = helper.getWritableDatabase().insert("USER", null, values);
        return find("SELECT * FROM USER WHERE ID = ?", String.valueOf(id));
    }

    /**
     * Writes the values and returns the stored row. A merge from the cloud (true) keeps the
     * last-update date; any other update stamps it now.
     */
    public User updateUser(long id, ContentValues values, boolean merge) {
        ContentValues row = new ContentValues(values);
        if (!merge) {
            row.put("DATE_MAJ", now());
        }
        if (row.size() > 0) {
            helper.getWritableDatabase().update("USER", row, "ID = ?", new String[] {String.valueOf(id)});
        }
        return find("SELECT * FROM USER WHERE ID = ?", String.valueOf(id));
    }

    private User find(String sql, String... args) {
        Cursor c = helper.getReadableDatabase().rawQuery(sql, args);
        try {
            return c.moveToFirst() ? new User(c) : null;
        } finally {
            c.close();
        }
    }
}
