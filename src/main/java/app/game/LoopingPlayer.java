/*
 * Loops a raw audio resource without a gap by chaining two MediaPlayer instances with
 * setNextMediaPlayer. Each time the current player finishes, the completion listener promotes the
 * chained player, creates and chains a new one, and releases the finished player. Instances come
 * only from create. autoStart decides whether the prepared listener starts playback.
 */
package app.game;

import android.content.Context;
import android.media.MediaPlayer;

public class LoopingPlayer {
    private int loopCount = 1;
    private Context context = null;
    private int resId = 0;
    boolean autoStart = true;

    private MediaPlayer current = null;
    private  MediaPlayer next = null;

    private MediaPlayer.OnCompletionListener completionListener = new MediaPlayer.OnCompletionListener() {
        @Override
        public void onCompletion(MediaPlayer mp) {
            // Promotion must come before prepareNext, because prepareNext chains onto current. The
            // finished player is released last, once it is no longer referenced.
            current = next;
            prepareNext();
            mp.release();
        }
    };

    private LoopingPlayer(Context context, int resId, boolean autoStart) {
        this.context = context;
        this.resId = resId;
        this.autoStart = autoStart;
        this.current = MediaPlayer.create(context, resId);

        this.current.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
            @Override
            public void onPrepared(MediaPlayer mp) {
                if (LoopingPlayer.this.autoStart) current.start();
            }
        });
        prepareNext();
    }

    // Chains a fresh player after the current one so playback loops without a gap
    private void prepareNext() {
        // Any exception is swallowed. In that case the current player may be left without a
        // chained successor, and the loop then stops when the current player finishes.
        try {
            next = MediaPlayer.create(context, resId);
            current.setNextMediaPlayer(next);
            current.setOnCompletionListener(completionListener);
        } catch (Exception exc) {
        }
    }

    public static LoopingPlayer create(Context context, int resId, boolean autoStart)
    {
        return new LoopingPlayer(context, resId, autoStart);
    }

    public boolean isPlaying() {
        return current.isPlaying();
    }

    public void pause() {
        current.pause();
    }

    public void play() {
        current.start();
    }
}
