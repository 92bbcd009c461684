/*
 * Exercises the game, user, level and pack-info DAOs that the application object holds, against
 * its database under Robolectric. Games are created and marked finished through updateGame. The
 * tests then check which game each lookup returns, which level is offered next, how user updates
 * stamp their date, how a hint series grows and resets, and that each pack's level and status rows
 * exist.
 */
package com.belroto.braingames.db;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.ContentValues;

import org.robolectric.RuntimeEnvironment;

import com.belroto.braingames.patternzexpert.CheckoutApplication;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import app.rules.PatternUtils;
import levels.LevelConfig;

@RunWith(RobolectricTestRunner.class)
@Config(application = CheckoutApplication.class)
public class DaoTest {
    private CheckoutApplication app;

    @Before
    public void setUp() {
        app = (CheckoutApplication) RuntimeEnvironment.getApplication();
    }

    /**
     * Goes through updateGame with this single column, so a game becomes finished without any
     * other game logic running.
     */
    private void finish(Game game) {
        ContentValues values = new ContentValues();
        values.put("FINISHED", 1);
        app.daoGame.updateGame(game.getId(), values);
    }

    @Test
    public void newGameAfterFinishedOneIsTheLatest() {
        DaoGame dao = app.daoGame;
        finish(dao.createGame("normal", "tuto", 1, 0, 0));
        // Only a finished tuto game exists at this point, so getAnyGameButTuto finds nothing.
        assertNull(dao.getAnyGameButTuto());
        finish(dao.createGame("genius", "g1", 1, 0, 0));
        Game second = dao.createGame("genius", "g1", 2, 0, 7);

        // g1 now has a finished level 1 and an open level 2. Lookup with 0 yields the level 2
        // game, and null mode and pack yield the most recently created game of all.
        assertEquals(2, dao.getGame("genius", "g1", 0).getRealLevel());
        assertEquals(second.getId(), dao.getGame(null, null, 0).getId());
        assertEquals(1, dao.getGame("normal", "tuto", 0).getRealLevel());
        // The open level 2 game reports 1 as its pack's last finished level, and a null game
        // reports 0.
        assertEquals(1, dao.getLastFinishedGameLevel(second));
        assertEquals(0, dao.getLastFinishedGameLevel((Game) null));
        // The level to play is one past the last finished one: 1 + 1 = 2.
        assertEquals(2, dao.getLevelToPlay(LevelConfig.forKey("g1")));
        assertEquals("g1", dao.getAnyGameButTuto().getPack());
    }

    @Test
    public void levelToPlayStaysAtThePacksLastLevel() {
        LevelConfig tuto = LevelConfig.forKey("tuto");
        finish(app.daoGame.createGame("normal", "tuto", tuto.limit, 0, 0));
        assertEquals(tuto.limit, app.daoGame.getLastFinishedGameLevel(tuto));
        assertEquals(tuto.limit, app.daoGame.getLevelToPlay(tuto));
    }

    @Test
    public void updateStampsTheDateUnlessMerging() {
        User user = app.daoUser.createUser(3);
        assertEquals(3, user.getCoins());
        ContentValues old = new ContentValues();
        // With true, the supplied DATE_MAJ is kept as given, and the old date survives the later
        // COINS update made with true as well.
        old.put("DATE_MAJ", "2000-01-01 00:00:00");
        app.daoUser.updateUser(user.getId(), old, true);
        ContentValues coins = new ContentValues();
        coins.put("COINS", 9);
        user = app.daoUser.updateUser(user.getId(), coins, true);
        assertEquals(9, user.getCoins());
        assertEquals("2000-01-01 00:00:00", user.getDate_maj_user());

        // With false, the date is stamped again even though no column changes, so it starts with
        // today's yyyy-MM-dd.
        user = app.daoUser.updateUser(user.getId(), new ContentValues(), false);
        String today = new SimpleDateFormat("yyyy-MM-dd").format(new Date());
        assertTrue(user.getDate_maj_user().startsWith(today));
        assertEquals(user.getId(), app.daoUser.getUser().getId());
    }

    @Test
    public void hintSeriesGrowsAndResets() {
        Game game = app.daoGame.createGame("relax", "r1", 1, 0, 0);
        // Each call gets the series parsed from the game's stored text and returns the updated
        // game. The next call re-reads getHintSeries from that returned game, and entries keep the
        // order in which they were added.
        game = app.daoGame.updateSerie(game.getId(), new int[] {1, 2}, PatternUtils.parseHintSeries(game.getHintSeries()));
        game = app.daoGame.updateSerie(game.getId(), new int[] {0, 3}, PatternUtils.parseHintSeries(game.getHintSeries()));
        List<int[]> series = PatternUtils.parseHintSeries(game.getHintSeries());
        assertEquals(2, series.size());
        assertArrayEquals(new int[] {1, 2}, series.get(0));
        assertArrayEquals(new int[] {0, 3}, series.get(1));

        app.daoGame.resetHintSeries(game.getId());
        assertTrue(PatternUtils.parseHintSeries(app.daoGame.getGame("relax", "r1", 1).getHintSeries()).isEmpty());
    }

    @Test
    public void everyPackHasItsLevelsAndInfo() {
        for (String key : DatabaseHelper.PACK_KEYS) {
            LevelConfig c = LevelConfig.forKey(key);
            // Levels run from 1 to limit inclusive for every key in PACK_KEYS, limit + 1 has no
            // row, and each pack starts as NON_ACHETE.
            for (int l = 1; l <= c.limit; l++) {
                assertNotNull(key + " " + l, app.daoLevel.getLevel(c.name, key, l));
            }
            assertNull(app.daoLevel.getLevel(c.name, key, c.limit + 1));
            assertEquals(PackStatut.NON_ACHETE.getValue(), app.daoPackInfo.getAllPackInfo().get(key).getStatut());
        }
        LevelConfig r1 = LevelConfig.forKey("r1");
        // prepareLevels fills the patterns, nbMoves and sublevel data that the stored row for
        // level 32 is compared against. The stored pattern is the formatPattern text of the same
        // array.
        r1.prepareLevels();
        Level level = app.daoLevel.getLevel("relax", "r1", 32);
        assertEquals(32, level.getId());
        assertEquals(PatternUtils.formatPattern(r1.patterns[32]), level.getSublevelPattern());
        assertEquals(r1.nbMoves[32], level.getNbMoves());
        assertEquals(r1.getSublevelCount(32), level.getNbSublevel());

        ContentValues bought = new ContentValues();
        bought.put("STATUT", PackStatut.COINS.getValue());
        // updatePackInfo returns the row after the change, so its status reads back as COINS.
        assertEquals(PackStatut.COINS.getValue(), app.daoPackInfo.updatePackInfo("g2", bought).getStatut());
    }
}
