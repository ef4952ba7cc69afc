// Stand-in for the JMessage IM SDK (its server can't be had here): it keeps the event receivers,
// to which received messages are handed as MessageEvent (onEvent).
package cn.jpush.im.android.api;

import android.content.Context;

import java.util.ArrayList;
import java.util.List;

public class JMessageClient {

    public static final List<Object> receivers = new ArrayList<Object>();

    /**
     * Does nothing here; the real SDK initializes its IM service.
     */
    public static void init(Context context) {
    }

    public static void registerEventReceiver(Object receiver) {
        receivers.add(receiver);
    }

    public static void setDebugMode(boolean debug) {
    }
}
