// Stand-in for the ad service: it shows no ad, and the exit ad at once hands back to its caller.
package com.prisario.ad;

import android.app.Activity;
import android.util.Log;

public class AdController {

    private static final AdController instance = new AdController();

    public static AdController getInstance() {
        return instance;
    }

    public void showAd(Activity activity, int position, int delayMillis) {
        Log.i("AdController", "no ad shown at " + position);
    }

    public void showExitAd(Activity activity, Runnable onClosed) {
        onClosed.run();
    }
}
