/*
 * Reads and writes PACK_INFO rows, each wrapped in a PackInfo; a lookup by pack key returns null
 * when no row matches.
 */
package com.belroto.braingames.db;

import android.content.ContentValues;
import android.database.Cursor;

import java.util.HashMap;
import java.util.Map;

public class DaoPackInfo {
    private final DatabaseHelper helper;

    public DaoPackInfo(DatabaseHelper helper) {
        this.helper = helper;
    }

    public PackInfo getPackInfo(String pack) {
        Cursor c = helper.getReadableDatabase().rawQuery("SELECT * FROM PACK_INFO WHERE PACK = ?", new String[] {pack});
        try {
            return c.moveToFirst() ? new PackInfo(c) : null;
        } finally {
            c.close();
        }
    }

    /** Every pack's info by pack key. */
    public Map<String, PackInfo> getAllPackInfo() {
        // The map is keyed by pack, so a later row with the same key would replace an earlier one.
        // The PACK column is UNIQUE in the schema DatabaseHelper creates.
        Map<String, PackInfo> all = new HashMap<>();
        Cursor c = helper.getReadableDatabase().rawQuery("SELECT * FROM PACK_INFO", null);
        try {
            while (c.moveToNext()) {
                PackInfo info = new PackInfo(c);
                all.put(info.getPack(), info);
            }
        } finally {
            c.close();
        }
        return all;
    }

    public PackInfo updatePackInfo(String pack, ContentValues values) {
        // If no row has that key, nothing is updated and the reread returns null.
        helper.getWritableDatabase().update("PACK_INFO", values, "PACK = ?", new String[] {pack});
        return getPackInfo(pack);
    }
}
