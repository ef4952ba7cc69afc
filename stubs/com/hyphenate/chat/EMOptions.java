// Stand-in for the Hyphenate IM SDK: the client's options.
package com.hyphenate.chat;

public class EMOptions {

    private boolean autoLogin = true;

    public void setAutoLogin(boolean autoLogin) {
        this.autoLogin = autoLogin;
    }
}
