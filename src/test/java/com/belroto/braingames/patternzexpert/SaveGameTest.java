/*
 * Checks SaveGame, a save record built from a key-value map as a cloud copy arrives, merged with
 * another save or cloned. The first test feeds whole numbers as Long and a Boolean flag, and
 * expects int getters, with false and zero for keys the map lacks. The second test pins the
 * outcome of the merge field by field. The third checks that a clone has its own per-pack map and
 * an emptied update date.
 */
package com.belroto.braingames.patternzexpert;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.util.HashMap;
import java.util.Map;

import org.junit.Test;

public class SaveGameTest {
    @Test
    public void readsACloudMapOfLongsAndFlags() {
        // Cloud maps carry whole numbers as Long (level 12L, coins 7L, relax score 300L), yet the
        // getters must hand them back as ints.
        Map<String, Object> levels = new HashMap<>();
        levels.put("g1", 12L);
        Map<String, Object> save = new HashMap<>();
        save.put(SaveGame.LEVELS_KEY, levels);
        save.put(SaveGame.COINS_KEY, 7L);
        save.put(SaveGame.SCORE_RELAX_KEY, 300L);
        save.put(SaveGame.PRO_VERSION_KEY, true);
        SaveGame game = new SaveGame(save);
        assertEquals(12, game.getLevelOfPack("g1"));
        assertEquals(7, game.getCoins());
        assertEquals(300, game.getScore_relax());
        assertTrue(game.getPro_version());
        // Keys absent from the map read as false and 0.
        assertFalse(game.getFacebook_liked());
        assertEquals(0, game.getScore_genius());
    }

    @Test
    public void unionKeepsEachFieldsRule() {
        SaveGame local = new SaveGame();
        local.setLevelOfPack("g1", 7);
        local.setStatutOfPack("g2", 3);
        local.setScoreEncoursOfPack("g1", 50);
        local.setCoins(10);
        local.setScore_genius(500);
        SaveGame cloud = new SaveGame();
        cloud.setLevelOfPack("g1", 4);
        cloud.setLevelOfPack("r1", 2);
        cloud.setStatutOfPack("g2", 1);
        cloud.setScoreEncoursOfPack("g1", 80);
        cloud.setScoreEncoursOfPack("r1", 20);
        cloud.setCoins(30);
        cloud.setScore_genius(400);
        cloud.setPro_version(true);

        // Outcomes as asserted: level g1 keeps the higher 7 over 4, and r1, known only to cloud,
        // comes in at 2. Statut g2 ends at cloud's 1 rather than local's 3. Score en cours g1
        // keeps local's 50 over 80, and r1 takes cloud's 20. Coins take cloud's 30, genius score
        // keeps the higher 500, and pro is true because cloud's is.
        SaveGame merged = local.unionWith(cloud, false);
        assertEquals(7, merged.getLevelOfPack("g1"));
        assertEquals(2, merged.getLevelOfPack("r1"));
        assertEquals(1, merged.getStatutOfPack("g2"));
        assertEquals(50, merged.getScoreEncoursOfPack("g1"));
        assertEquals(20, merged.getScoreEncoursOfPack("r1"));
        assertEquals(30, merged.getCoins());
        assertEquals(500, merged.getScore_genius());
        assertTrue(merged.getPro_version());
        // With true as the second argument, coins keep local's 10 instead of cloud's 30. Local's
        // own pro flag is still false after both merges.
        assertEquals(10, local.unionWith(cloud, true).getCoins());
        assertFalse(local.getPro_version());
    }

    @Test
    public void cloneCopiesTheMaps() {
        SaveGame save = new SaveGame();
        save.setLevelOfPack("g1", 3);
        save.setDate_maj("2026-01-01 10:00:00");
        // Setting g1 to 9 in the copy leaves the original at 3, and the copy's update date reads
        // back empty.
        SaveGame copy = save.clone();
        copy.setLevelOfPack("g1", 9);
        assertEquals(3, save.getLevelOfPack("g1"));
        assertEquals(9, copy.getLevelOfPack("g1"));
        assertEquals("", copy.getDate_maj());
    }
}
