/*
 * A snapshot of the USER row read from a cursor. Coins is the only mutable field, and every other
 * value stays as read until a new User is built from a fresh query.
 */
package com.belroto.braingames.db;

import android.database.Cursor;

/**
 * The player's row. Dates are "yyyy-MM-dd HH:mm:ss".
 */
public class User {
    private final long id;
    /**
     * Not final, unlike the other fields, so setCoins can change it.
     */
    private int coins;
    private final boolean proVersion;
    private final boolean friendsInvited;
    private final int invitedType;
    private final int scoreGenius;
    private final int nbMovesGenius;
    private final int scoreRelax;
    private final int nbMovesRelax;
    private final String dateCrea;
    private final String dateMaj;

    /**
     * Needs a cursor on a row with every column below; a missing column makes
     * getColumnIndexOrThrow throw.
     */
    User(Cursor c) {
        id = c.getLong(c.getColumnIndexOrThrow("ID"));
        coins = c.getInt(c.getColumnIndexOrThrow("COINS"));
        // PRO_VERSION and FRIENDS_INVITED are integer flags where any non-zero value reads as
        // true.
        proVersion = c.getInt(c.getColumnIndexOrThrow("PRO_VERSION")) != 0;
        friendsInvited = c.getInt(c.getColumnIndexOrThrow("FRIENDS_INVITED")) != 0;
        invitedType = c.getInt(c.getColumnIndexOrThrow("INVITED_TYPE"));
        scoreGenius = c.getInt(c.getColumnIndexOrThrow("SCORE_GENIUS"));
        nbMovesGenius = c.getInt(c.getColumnIndexOrThrow("NB_MOVES_GENIUS"));
        scoreRelax = c.getInt(c.getColumnIndexOrThrow("SCORE_RELAX"));
        nbMovesRelax = c.getInt(c.getColumnIndexOrThrow("NB_MOVES_RELAX"));
        // Both dates hold the text DaoUser.now() writes. DATE_MAJ keeps its earlier value when
        // updateUser is called as a merge.
        dateCrea = c.getString(c.getColumnIndexOrThrow("DATE_CREA"));
        dateMaj = c.getString(c.getColumnIndexOrThrow("DATE_MAJ"));
    }

    public long getId() {
        return id;
    }

    public int getCoins() {
        return coins;
    }

    /** Changes this copy only; callers store it with DaoUser.updateUser. */
    public void setCoins(int coins) {
        this.coins = coins;
    }

    public boolean getPro_version() {
        return proVersion;
    }

    public boolean isFriendsInvited() {
        return friendsInvited;
    }

    public int getInvitedType() {
        return invitedType;
    }

    public int getScoreGenius() {
        return scoreGenius;
    }

    public int getNbMovesGenius() {
        return nbMovesGenius;
    }

    public int getScoreRelax() {
        return scoreRelax;
    }

    public int getNbMovesRelax() {
        return nbMovesRelax;
    }

    public String getDate_crea() {
        return dateCrea;
    }

    public String getDate_maj_user() {
        return dateMaj;
    }
}
