// Stand-in for the analytics service's agent: it sends nothing and only logs what it is told.
package com.analytics.agent;

import android.content.Context;
import android.util.Log;

public class StatsAgent {

    public static void onResume(Context context) {
        Log.i("StatsAgent", "onResume " + context.getClass().getSimpleName());
    }

    public static void onPause(Context context) {
        Log.i("StatsAgent", "onPause " + context.getClass().getSimpleName());
    }
}
