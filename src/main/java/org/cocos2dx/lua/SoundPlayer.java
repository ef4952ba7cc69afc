/*
 * Plays one voice file at a time through a single static MediaPlayer guarded by the class lock:
 * startPlaying replaces whatever player mPlayer holds, and the completion listener releases its
 * own player and clears the field when playback ends.
 */
package org.cocos2dx.lua;

import android.media.MediaPlayer;
import android.util.Log;

import java.io.IOException;

/*
 * 播放语音消息：新的语音开始前停止正在播放的，播放完毕释放播放器。
 */
public class SoundPlayer {

    static MediaPlayer mPlayer = null;

    public static synchronized void startPlaying(String path) {
        // Stopping and releasing the old player first keeps only one sound audible and frees its
        // native resources.
        if (mPlayer != null) {
            mPlayer.stop();
            mPlayer.release();
            mPlayer = null;
        }
        MediaPlayer player = new MediaPlayer();
        player.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer mp) {
                // The same class lock as startPlaying keeps the release and the field update from
                // interleaving with a new start.
                synchronized (SoundPlayer.class) {
                    mp.release();
                    // The field is cleared only while it still points at this player, so a
                    // completion cannot wipe out a player started afterwards.
                    if (mPlayer == mp) {
                        mPlayer = null;
                    }
                }
            }
        });
        try {
            player.setDataSource(path);
            player.prepare();
            player.start();
            // mPlayer is set only once start succeeds; if setDataSource or prepare fails it stays
            // null, as cleared above.
            mPlayer = player;
        } catch (IOException e) {
            Log.e("SoundPlayer", "startPlaying failed: " + path, e);
            player.release();
        }
    }
}
