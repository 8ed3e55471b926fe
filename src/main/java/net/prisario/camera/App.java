/*
 * Reads the display's width and height in pixels once, when the application is created, and keeps
 * them in static fields read through the two getters; both read 0 until onCreate has run.
 */
package net.prisario.camera;

import android.app.Application;
import android.util.DisplayMetrics;

public class App extends Application {

    private static int screenWidth, screenHeight;

    @Override
    public void onCreate() {
        super.onCreate();
        DisplayMetrics dm = getResources().getDisplayMetrics();
        screenWidth = dm.widthPixels;
        screenHeight = dm.heightPixels;
    }

    /**
     * 屏幕宽度(px)
     */
    public static int getScreenWidth() {
        return screenWidth;
    }

    /**
     * 屏幕高度(px)
     */
    public static int getScreenHeight() {
        return screenHeight;
    }
}
