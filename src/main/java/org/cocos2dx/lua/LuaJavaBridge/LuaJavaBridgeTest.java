/*
 * Carries events from Java to Lua and holds one switch Lua can set: each Send/Set method turns its
 * value into a single string and hands it, with the name of the Lua global to call, to callLua.
 * That call is queued onto the game's GL thread, so it runs later than the Java method returns and
 * in the order the calls were queued.
 */
package org.cocos2dx.lua.LuaJavaBridge;

import org.cocos2dx.lib.Cocos2dxLuaJavaBridge;
import org.cocos2dx.lua.AppActivity;

/*
 * Java 与 Lua 的桥：Lua 调用这里的静态方法，这里回调同名的 Lua 全局函数（在 GL 线程上）。
 */
public class LuaJavaBridgeTest {

    // Lua 是否允许播放收到的语音消息
    private static boolean canPlayRecording = true;

    /**
     * The value is static, so one setting applies to every caller until it is changed; VoiceTest
     * restores true after each test.
     */
    public static void setCanPlayRecording(boolean canPlay) {
        canPlayRecording = canPlay;
    }

    public static boolean getCanPlayRecording() {
        return canPlayRecording;
    }

    public static void SendLoginInfoToLua(String response) {
        callLua("SendLoginInfoToLua", response);
    }

    public static void SendWXCallToLua(String code) {
        callLua("SendWXCallToLua", code);
    }

    public static void SetWeixinSharedFlag(int flag) {
        // Lua receives the flag as decimal text, for example -10010 becomes "-10010".
        callLua("SetWeixinSharedFlag", Integer.toString(flag));
    }

    // Lua 收到 "发送者|秒数"，如 "player1|5"
    public static void recevRecordCall(String from, int time) {
        callLua("recevRecordCall", from + "|" + time);
    }

    private static void callLua(final String luaFunctionName, final String value) {
        // Lua runs on the GL thread, so the call is posted there rather than made on the caller's
        // thread; AppActivity.getInstance() must return the running activity when this is reached.
        AppActivity.getInstance().runOnGLThread(new Runnable() {
            @Override
            public void run() {
                Cocos2dxLuaJavaBridge.callLuaGlobalFunctionWithString(luaFunctionName, value);
            }
        });
    }
}
