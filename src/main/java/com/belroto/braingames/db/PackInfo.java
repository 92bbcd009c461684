package com.belroto.braingames.db;

import android.database.Cursor;

/**
 * A pack's purchase state: STATUT holds a PackStatut value.
 */
public class PackInfo {
    private final String pack;
    private final int statut;

    PackInfo(Cursor c) {
        pack = c.getString(c.getColumnIndexOrThrow("PACK"));
        statut = c.getInt(c.getColumnIndexOrThrow("STATUT"));
    }

    public String getPack() {
        return pack;
    }

    public int getStatut() {
        return statut;
    }
}
