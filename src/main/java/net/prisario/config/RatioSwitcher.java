/*
 * mode is shared state, also read by CameraController when a picture is cropped.
 */
package net.prisario.config;

/**
 * Steps the picture ratio full -> 3:4 -> 1:1 -> full.
 */
public class RatioSwitcher {

    /**
     * 0 full, 1 rect (3:4), 2 square (1:1).
     */
    public static int mode = 0;

    public static void switchRatio(RatioCallback callback) {
        // The mode advances before the callback, so the first call from full reports rect.
        mode = (mode + 1) % 3;
        if (mode == 1) {
            callback.onRect();
        } else if (mode == 2) {
            callback.onSquare();
        } else {
            callback.onFull();
        }
    }
}
