// Stand-in for the Tingyun APM agent (a monitoring service; no monitoring server here): start starts nothing.
package com.networkbench.agent.impl;

import android.content.Context;
import android.util.Log;

public class NBSAppAgent {

    private NBSAppAgent() {
    }

    public static NBSAppAgent setLicenseKey(String licenseKey) {
        return new NBSAppAgent();
    }

    public NBSAppAgent withLocationServiceEnabled(boolean enabled) {
        return this;
    }

    public void start(Context context) {
        Log.i("NBSAppAgent", "start: no monitoring server here, nothing is sent");
    }
}
