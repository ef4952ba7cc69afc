/*
 * Robolectric tests of the voice path: a voice message from either chat SDK is queued on
 * AppActivity, a polling thread plays it through SoundPlayer once its file exists and reports it
 * to Lua through recevRecordCall, and the LuaJavaBridgeTest switch can block playback. Tests see
 * Lua only through Launcher.luaCalls and the player only through SoundPlayer.mPlayer.
 */
package org.cocos2dx.lua;

import android.media.MediaPlayer;
import android.os.Looper;

import com.hyphenate.chat.EMMessage;
import com.hyphenate.chat.EMVoiceMessageBody;

import org.cocos2dx.lua.LuaJavaBridge.LuaJavaBridgeTest;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.time.Duration;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import cn.jpush.im.android.api.JMessageClient;
import cn.jpush.im.android.api.content.MessageContent;
import cn.jpush.im.android.api.content.VoiceContent;
import cn.jpush.im.android.api.enums.ContentType;
import cn.jpush.im.android.api.event.MessageEvent;
import cn.jpush.im.android.api.model.Message;
import cn.jpush.im.android.api.model.UserInfo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class VoiceTest {

    @After
    public void allowPlaying() {
        // The switch is static and outlives the test, so it is restored here for the next one.
        LuaJavaBridgeTest.setCanPlayRecording(true);
    }

    /* A voice file that the player knows, lasting 3 s. */
    private static File voiceFile(AppActivity activity, String name) {
        File file = new File(activity.getFilesDir(), name);
        // Registers a 3000 ms clip for this path with the media player shadow so it can be
        // prepared; the file itself is not created here, and tests create it when they want it
        // playable.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(file.getPath()), new ShadowMediaPlayer.MediaInfo(3000, 0));
        return file;
    }

    private static void receiveHyphenate(AppActivity activity, String from, File file, int length) {
        // A text message goes with the voice one, so the tests also check that only the voice
        // message is queued.
        EMMessage text = EMMessage.createReceiveMessage(EMMessage.Type.TXT);
        text.setFrom(from);
        EMMessage voice = EMMessage.createReceiveMessage(EMMessage.Type.VOICE);
        voice.setFrom(from);
        // length is the duration in seconds that reaches Lua, so 5 becomes "player2|5".
        voice.addBody(new EMVoiceMessageBody(file, length));
        activity.HXmsgListener.onMessageReceived(Arrays.asList(text, voice));
    }

    /* Lets the polling thread (one round a second) work for up to the given seconds, until Lua hears something. */
    private static List<String> luaCallsWithin(int seconds) throws InterruptedException {
        // Checks every 100 ms, so seconds = 3 allows up to 30 checks, about 3 s, and returns as
        // soon as any call is logged.
        for (int i = 0; i < seconds * 10 && Launcher.luaCalls().isEmpty(); i++) {
            Thread.sleep(100);
        }
        return Launcher.luaCalls();
    }

    @Test
    public void hyphenateVoicePlaysOnceItsFileExistsAndLuaHearsOfIt() throws Exception {
        AppActivity activity = Launcher.start();
        File file = voiceFile(activity, "hx.amr");
        receiveHyphenate(activity, "player2", file, 5);
        // While the file is missing nothing is played or reported for two seconds.
        assertEquals(Collections.emptyList(), luaCallsWithin(2));
        assertTrue(file.createNewFile());
        assertEquals(Arrays.asList("recevRecordCall(player2|5)"), luaCallsWithin(3));
        assertEquals(ShadowMediaPlayer.State.STARTED, shadowOf(SoundPlayer.mPlayer).getState());
        assertEquals(DataSource.toDataSource(file.getPath()), shadowOf(SoundPlayer.mPlayer).getDataSource());
        // Waits through further polling rounds to show the message is reported only once and its
        // queue entry removed.
        Thread.sleep(1500);
        assertEquals(1, Launcher.luaCalls().size());
        assertTrue(activity.HXLocalUrl.isEmpty());
    }

    @Test
    public void voiceLeavesTheQueueUnplayedWhenLuaForbids() throws Exception {
        AppActivity activity = Launcher.start();
        LuaJavaBridgeTest.setCanPlayRecording(false);
        File file = voiceFile(activity, "muted.amr");
        file.createNewFile();
        // Cleared so the null check below shows that this test started no player.
        SoundPlayer.mPlayer = null;
        receiveHyphenate(activity, "player2", file, 5);
        assertEquals(Collections.emptyList(), luaCallsWithin(3));
        // The queue is emptied although nothing played, so a forbidden message is dropped rather
        // than kept for later.
        assertTrue(activity.HXLocalUrl.isEmpty());
        assertNull(SoundPlayer.mPlayer);
    }

    @Test
    public void jmessageVoiceIsQueuedAndTextIgnored() throws Exception {
        AppActivity activity = Launcher.start();
        File file = voiceFile(activity, "jm.amr");
        file.createNewFile();
        MessageEventReceiver receiver = (MessageEventReceiver) JMessageClient.receivers.get(JMessageClient.receivers.size() - 1);
        // A text message leaves the queue empty.
        receiver.onEvent(new MessageEvent(new Message(new UserInfo("player3"), new MessageContent(ContentType.text))));
        assertTrue(activity.HXLocalUrl.isEmpty());
        // A voice message with duration 7 reaches Lua as "player3|7".
        receiver.onEvent(new MessageEvent(new Message(new UserInfo("player3"), new VoiceContent(file.getPath(), 7))));
        assertEquals(Arrays.asList("recevRecordCall(player3|7)"), luaCallsWithin(3));
    }

    @Test
    public void soundPlayerStopsTheSoundPlayingAndReleasesWhenDone() throws Exception {
        AppActivity activity = Launcher.start();
        SoundPlayer.startPlaying(voiceFile(activity, "a.amr").getPath());
        MediaPlayer first = SoundPlayer.mPlayer;
        SoundPlayer.startPlaying(voiceFile(activity, "b.amr").getPath());
        // The first player was stopped and released when the second started.
        assertEquals(ShadowMediaPlayer.State.END, shadowOf(first).getState());
        MediaPlayer second = SoundPlayer.mPlayer;
        assertEquals(ShadowMediaPlayer.State.STARTED, shadowOf(second).getState());
        // Four seconds of looper time pass the 3 s clip's end, so the completion listener releases
        // the second player and clears the field.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(4));
        assertEquals(ShadowMediaPlayer.State.END, shadowOf(second).getState());
        assertNull(SoundPlayer.mPlayer);
    }

    @Test
    public void eachBridgeCallReachesTheLuaFunctionOfItsName() throws Exception {
        Launcher.start();
        LuaJavaBridgeTest.SendLoginInfoToLua("{\"uid\":1}");
        LuaJavaBridgeTest.SendWXCallToLua("0");
        LuaJavaBridgeTest.SetWeixinSharedFlag(-10010);
        LuaJavaBridgeTest.recevRecordCall("player4", 9);
        // Calls arrive in the order made, each under its method's name, with the flag as decimal
        // text and sender and seconds joined by "|".
        assertEquals(Arrays.asList("SendLoginInfoToLua({\"uid\":1})", "SendWXCallToLua(0)", "SetWeixinSharedFlag(-10010)",
                "recevRecordCall(player4|9)"), Launcher.luaCalls());
    }
}
