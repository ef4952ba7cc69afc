// Stand-in for the Hyphenate IM SDK: keeps the listeners to which received messages are handed.
package com.hyphenate.chat;

import com.hyphenate.EMMessageListener;

import java.util.ArrayList;
import java.util.List;

public class EMChatManager {

    public final List<EMMessageListener> listeners = new ArrayList<EMMessageListener>();

    public void addMessageListener(EMMessageListener listener) {
        listeners.add(listener);
    }

    public void removeMessageListener(EMMessageListener listener) {
        listeners.remove(listener);
    }
}
