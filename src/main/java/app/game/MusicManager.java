/*
 * Keeps one shared LoopingPlayer for the background music, created on the first playMusic call and
 * gated by the static musicEnabled flag.
 */
package app.game;

import android.content.Context;

import com.belroto.braingames.patternzexpert.R;

public class MusicManager {
    public static LoopingPlayer player;
    public static boolean musicEnabled;

    public static void pauseMusic() {
        if (player != null && player.isPlaying()) {
            player.pause();
        }
    }

    public static void playMusic(Context context) {
        if (player != null) {
            if (!player.isPlaying() && musicEnabled) {
                player.play();
            }
          return;
        }
        // The player is created with autoStart equal to musicEnabled, and start is also called
        // directly when music is enabled.
        player = LoopingPlayer.create(context, R.raw.music, musicEnabled);
        if (musicEnabled) {
            player.play();
        }
    }

    /**
     * Changing the flag does not pause or start the music by itself. It takes effect on the next
     * playMusic call.
     */
    public static void setMusicEnabled(boolean musicEnabled) {
        MusicManager.musicEnabled = musicEnabled;
    }
}
