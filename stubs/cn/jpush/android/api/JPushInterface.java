// Stand-in for the JPush push-service SDK (its server can't be had here): the lifecycle calls only log.
package cn.jpush.android.api;

import android.content.Context;
import android.util.Log;

public class JPushInterface {

    public static void onPause(Context context) {
        Log.d("JPushInterface", "onPause");
    }

    public static void onResume(Context context) {
        Log.d("JPushInterface", "onResume");
    }
}
