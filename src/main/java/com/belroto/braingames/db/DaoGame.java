package com.belroto.braingames.db;

import android.content.ContentValues;
import android.database.Cursor;

import java.util.ArrayList;
import java.util.List;

import app.rules.PatternUtils;
import levels.LevelConfig;

/**
 * Played levels. Every write stamps DATE_MAJ, so the latest game is the last one played.
 */
public class DaoGame {
    private final DatabaseHelper helper;

    public DaoGame(DatabaseHelper helper) {
        this.helper = helper;
    }

    /**
     * The game at that level of the pack; level 0 gives the pack's latest game, and a null mode
     * and pack the latest game of all. Null when there is none.
     */
    public Game getGame(String mode, String pack, int level) {
        StringBuilder where = new StringBuilder("1 = 1");
        List<String> args = new ArrayList<>();
        if (mode != null) {
            where.append(" AND MODE = ?");
            args.add(mode);
        }
        if (pack != null) {
            where.append(" AND PACK = ?");
            args.add(pack);
        }
        if (level != 0) {
            where.append(" AND LEVEL = ?");
            args.add(String.valueOf(level));
        }
        return find("SELECT * FROM GAME WHERE " + where + " ORDER BY DATE_MAJ DESC, ID DESC LIMIT 1",
                args.toArray(new String[0]));
    }

    /** Any game outside the tutorial, or null. */
    public Game getAnyGameButTuto() {
        return find("SELECT * FROM GAME WHERE PACK <> ? LIMIT 1", "tuto");
    }

    public Game createGame(String mode, String pack, int level, int finished, int sectionScore) {
        ContentValues values = new ContentValues();
        values.put("MODE", mode);
        values.put("PACK", pack);
        values.put("LEVEL", level);
        values.put("FINISHED", finished);
        values.put("SECTION_SCORE", sectionScore);
        values.put("DATE_MAJ", System.currentTimeMillis());
        long id = helper.getWritableDatabase().insert("GAME", null, values);
        return byId(id);
    }

    /** Writes the values (none just marks the game as played now) and returns the stored row. */
    public Game updateGame(long id, ContentValues values) {
        ContentValues row = new ContentValues(values);
        row.put("DATE_MAJ", System.currentTimeMillis());
        helper.getWritableDatabase().update("GAME", row, "ID = ?", new String[] {String.valueOf(id)});
        return byId(id);
    }

    /** Appends the hint's cell to the game's series. */
    public Game updateSerie(long id, int[] hint, List<int[]> hintSeries) {
        List<int[]> series = new ArrayList<>(hintSeries);
        series.add(hint);
        ContentValues values = new ContentValues();
        values.put("HINT_SERIES", PatternUtils.formatSolution(series.toArray(new int[0][])));
        return updateGame(id, values);
    }

    public void resetHintSeries(long id) {
        ContentValues values = new ContentValues();
        values.putNull("HINT_SERIES");
        updateGame(id, values);
    }

    /** The highest finished level of the pack, 0 when none. */
    public int getLastFinishedGameLevel(LevelConfig config) {
        return lastFinished(config.name, config.id);
    }

    /** The highest finished level of the game's pack, 0 for no game. */
    public int getLastFinishedGameLevel(Game game) {
        return game == null ? 0 : lastFinished(game.getMode(), game.getPack());
    }

    /** The level after the pack's last finished one, at most the pack's last level. */
    public int getLevelToPlay(LevelConfig config) {
        return Math.min(getLastFinishedGameLevel(config) + 1, config.limit);
    }

    private int lastFinished(String mode, String pack) {
        Cursor c = helper.getReadableDatabase().rawQuery(
                "SELECT MAX(LEVEL) FROM GAME WHERE MODE = ? AND PACK = ? AND FINISHED = 1", new String[] {mode, pack});
        try {
            return c.moveToFirst() ? c.getInt(0) : 0;
        } finally {
            c.close();
        }
    }

    private Game byId(long id) {
        return find("SELECT * FROM GAME WHERE ID = ?", String.valueOf(id));
    }

    private Game find(String sql, String... args) {
        Cursor c = helper.getReadableDatabase().rawQuery(sql, args);
        try {
            return c.moveToFirst() ? new Game(c) : null;
        } finally {
            c.close();
        }
    }
}
