/*
 * Helpers shared by the Robolectric tests: launch finds the activity the manifest marks as
 * launcher, builds it and drives it to resumed; start returns that activity as an AppActivity;
 * luaCalls collects what the Lua bridge logged. Tests use launch when they need the controller for
 * later lifecycle steps and start when they only need the activity.
 */
package org.cocos2dx.lua;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;

import java.util.ArrayList;
import java.util.List;

/* Starts the app as Android starts it (the manifest's launcher activity, created, started and resumed),
   and reads what it told Lua. */
final class Launcher {

    static ActivityController<? extends Activity> launch() throws ClassNotFoundException {
        Context context = RuntimeEnvironment.getApplication();
        // The launch intent names the manifest's MAIN/LAUNCHER activity; its class is loaded by
        // name, so the tests follow whatever the manifest declares.
        Intent intent = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        Class<? extends Activity> activity = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
        // setup runs create, start, postCreate, resume and visible in that order.
        return Robolectric.buildActivity(activity, intent).setup();
    }

    static AppActivity start() throws ClassNotFoundException {
        // The cast throws ClassCastException if the launcher activity is not an AppActivity.
        return (AppActivity) launch().get();
    }

    /* The Lua calls so far, as "function(value)". */
    static List<String> luaCalls() {
        List<String> calls = new ArrayList<String>();
        // Each bridge call appears as one log entry under this tag, and its message is taken as
        // is; the voice tests expect the list to start empty in each test.
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("Cocos2dxLuaJavaBridge")) {
            calls.add(item.msg);
        }
        return calls;
    }
}
