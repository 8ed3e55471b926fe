// Stand-in for the app wall ad service: it has no apps to offer, so its count is 0, and opening it
// only logs.
package com.prisario.appwall;

import android.app.Activity;
import android.content.Context;
import android.util.Log;

public class AppWall {

    static int count;

    public static void init(Context context, AppWallConfig appWallConfig) {
    }

    public static String getCount(Context context) {
        return String.valueOf(count);
    }

    public static void open(Activity activity) {
        Log.i("AppWall", "open from " + activity.getClass().getSimpleName());
    }
}
