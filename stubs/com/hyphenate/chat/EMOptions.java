// Stand-in for the Hyphenate IM SDK: the client's options (no one signs in here, automatically or not).
package com.hyphenate.chat;

public class EMOptions {

    public void setAutoLogin(boolean autoLogin) {
    }
}
