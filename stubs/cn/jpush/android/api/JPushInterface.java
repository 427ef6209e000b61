// Stand-in for the JPush SDK (not served): a push service that can't be had here. Starting it
// does nothing, and no push arrives.
package cn.jpush.android.api;

import android.content.Context;

public class JPushInterface {

    public static void setDebugMode(boolean debug) {
    }

    public static void init(Context appContext) {
    }
}
