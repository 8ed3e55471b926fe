/*
 * Keeps the current effect settings in static fields for the whole process; CameraController reads
 * them for the preview and for each picture, and the swipe in SwitchGLSurfaceView writes the
 * filter type.
 */
package net.prisario.config;

import android.content.Context;

/**
 * The effects chosen for the preview and the pictures: the filter (see FilterList), vignette and
 * lens blur with its level (0 low, 1 high).
 */
public class FilterConfig {

    private static int filterType;
    private static boolean vignette;
    private static boolean lensBlur;
    private static int lensBlurLevel;

    public static void init(Context context) {
        // setFilter leaves the blur level alone, so init resets it separately; nothing here is
        // saved.
        setFilter(context, 0, false, false);
        lensBlurLevel = 0;
    }

    public static void setFilter(Context context, int type, boolean vignetteOn, boolean lensBlurOn) {
        filterType = type;
        vignette = vignetteOn;
        lensBlur = lensBlurOn;
    }

    public static int getFilterType() {
        return filterType;
    }

    public static void setFilterType(int type) {
        filterType = type;
    }

    public static boolean isVignette() {
        return vignette;
    }

    public static void setVignette(boolean on) {
        vignette = on;
    }

    public static boolean isLensBlur() {
        return lensBlur;
    }

    public static void setLensBlur(boolean on) {
        lensBlur = on;
    }

    public static int getLensBlurLevel() {
        return lensBlurLevel;
    }

    public static void setLensBlurLevel(int level) {
        lensBlurLevel = level;
    }
}
