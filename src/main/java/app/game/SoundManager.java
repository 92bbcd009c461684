/*
 * A singleton that loads short sound effects into one SoundPool and plays them by name. load must
 * run before play or stop, because those methods use the pool and the name map that load creates.
 */
package app.game;

import android.content.Context;
import android.media.SoundPool;

import com.belroto.braingames.patternzexpert.R;

import java.util.HashMap;

public class SoundManager {
    private static final SoundManager INSTANCE = new SoundManager();
    SoundPool soundPool;
    HashMap<String, Integer> soundIds;
    boolean loaded = false;
    /**
     * Matches the 19 names that load puts into the map.
     */
    int initialCapacity = 19;
    boolean soundEnabled;

    public void load(Context context) {
        // Calls after the first are ignored. The first call sets soundEnabled to true, which
        // overrides any setSoundEnabled(false) made earlier.
        if (loaded) return;
        soundEnabled = true;
        soundPool = new SoundPool.Builder().setMaxStreams(4).build();
        soundIds = new HashMap<>(initialCapacity);
        soundIds.put("apparitionLevel", soundPool.load(context, R.raw.apparition_level, 1));
        soundIds.put("apparitionGame", soundPool.load(context, R.raw.apparition_game, 1));
        soundIds.put("fusion", soundPool.load(context, R.raw.fusion, 1));
        soundIds.put("shaking", soundPool.load(context, R.raw.shaking, 1));
        soundIds.put("count", soundPool.load(context, R.raw.count, 1));
        soundIds.put("section_complete", soundPool.load(context, R.raw.section_complete, 1));
        soundIds.put("earn_points", soundPool.load(context, R.raw.earn_points, 1));
        // score_animation reuses the earn_points resource, but loads it as a separate sample with
        // its own ID.
        soundIds.put("score_animation", soundPool.load(context, R.raw.earn_points, 1));
        soundIds.put("endlevel", soundPool.load(context, R.raw.endlevel, 1));
        soundIds.put("newgrade", soundPool.load(context, R.raw.newgrade, 1));
        soundIds.put("endpack", soundPool.load(context, R.raw.endpack, 1));
        soundIds.put("game_over", soundPool.load(context, R.raw.game_over, 1));
        soundIds.put("replay", soundPool.load(context, R.raw.replay, 1));
        soundIds.put("moremoves_refill", soundPool.load(context, R.raw.more_moves_refill, 1));
        soundIds.put("no_more_moves", soundPool.load(context, R.raw.no_more_moves, 1));
        soundIds.put("coins", soundPool.load(context, R.raw.coins, 1));
        soundIds.put("to_neura_style", soundPool.load(context, R.raw.to_neura_style, 1));
        soundIds.put("to_normal_style", soundPool.load(context, R.raw.to_normal_style, 1));
        soundIds.put("select", soundPool.load(context, R.raw.select, 1));
        loaded = true;
    }

    public int play(String name) {
        // Returns -1 when sound is disabled, and stop treats -1 as "nothing to stop".
        if (!soundEnabled) return -1;
        // The name must be one of the keys from load. An unknown name makes get return null, and
        // unboxing that null throws NullPointerException.
        int sid = soundIds.get(name);
        // Full left and right volume, priority 1, no looping (0) and normal rate (1). The return
        // value is the stream ID, or 0 if playback failed.
        return soundPool.play(sid, 1, 1, 1, 0, 1);
    }

    public void stop(int stream) {
        // The call is ignored while sound is disabled, so a stream started before sound was turned
        // off is not stopped here.
        if (soundEnabled && stream != -1) soundPool.stop(stream);
    }

    public static SoundManager getInstance() {
        return INSTANCE;
    }

    public void setSoundEnabled(boolean enabled) {
        soundEnabled = enabled;
    }
}
