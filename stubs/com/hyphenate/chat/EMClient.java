// Stand-in for the Hyphenate IM SDK (its server can't be had here): the client, whose chat manager
// keeps the message listeners. No one signs in here, so there is no current user.
package com.hyphenate.chat;

import android.content.Context;

public class EMClient {

    private static final EMClient instance = new EMClient();

    private final EMChatManager chatManager = new EMChatManager();

    public static EMClient getInstance() {
        return instance;
    }

    /**
     * Does nothing here; the real client initializes the SDK with options.
     */
    public void init(Context context, EMOptions options) {
    }

    public void setDebugMode(boolean debug) {
    }

    public EMChatManager chatManager() {
        return chatManager;
    }

    public String getCurrentUser() {
        return null;
    }
}
