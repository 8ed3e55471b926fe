/*
 * Holds three parallel tables indexed by filter type (a name string, a thumbnail drawable and a
 * look) and builds a fresh ColorMatrix from a look on each call. SwitchGLSurfaceView turns that
 * matrix into shader uniforms, and CameraController applies it to pictures through a
 * ColorMatrixColorFilter.
 */
package net.prisario.camera.data.filter;

import android.graphics.ColorMatrix;

import com.camera.black.kilo.R;

/**
 * The 25 filters. Each is defined once, as a colour matrix, which the preview and the pictures
 * both use. 0 leaves the picture as it is, 1 is the beauty filter.
 */
public class FilterList {

    /**
     * NAMES, IMAGES and LOOKS must keep the same order and all 25 entries, since one index picks
     * from each and the swipe in SwitchGLSurfaceView steps modulo 25.
     */
    private static final int[] NAMES = {
            R.string.filter_original, R.string.filter_beauty, R.string.filter_mono, R.string.filter_sepia,
            R.string.filter_warm, R.string.filter_cool, R.string.filter_vivid, R.string.filter_fade,
            R.string.filter_noir, R.string.filter_sunset, R.string.filter_ocean, R.string.filter_forest,
            R.string.filter_rose, R.string.filter_lemon, R.string.filter_mint, R.string.filter_lavender,
            R.string.filter_amber, R.string.filter_frost, R.string.filter_retro, R.string.filter_dusk,
            R.string.filter_dawn, R.string.filter_coral, R.string.filter_steel, R.string.filter_honey,
            R.string.filter_bloom};

    private static final int[] IMAGES = {
            R.drawable.filter_original, R.drawable.filter_beauty, R.drawable.filter_mono, R.drawable.filter_sepia,
            R.drawable.filter_warm, R.drawable.filter_cool, R.drawable.filter_vivid, R.drawable.filter_fade,
            R.drawable.filter_noir, R.drawable.filter_sunset, R.drawable.filter_ocean, R.drawable.filter_forest,
            R.drawable.filter_rose, R.drawable.filter_lemon, R.drawable.filter_mint, R.drawable.filter_lavender,
            R.drawable.filter_amber, R.drawable.filter_frost, R.drawable.filter_retro, R.drawable.filter_dusk,
            R.drawable.filter_dawn, R.drawable.filter_coral, R.drawable.filter_steel, R.drawable.filter_honey,
            R.drawable.filter_bloom};

    // saturation, contrast, brightness (0..255 units), red, green, blue gains
    private static final float[][] LOOKS = {
            {1f, 1f, 0, 1f, 1f, 1f}, {1.1f, 0.9f, 20, 1.05f, 1f, 0.98f}, {0f, 1f, 0, 1f, 1f, 1f},
            {0f, 1f, 10, 1.2f, 1f, 0.75f}, {1f, 1f, 0, 1.15f, 1f, 0.85f}, {1f, 1f, 0, 0.85f, 1f, 1.15f},
            {1.6f, 1.1f, 0, 1f, 1f, 1f}, {0.6f, 0.8f, 20, 1f, 1f, 1f}, {0f, 1.4f, -10, 1f, 1f, 1f},
            {1.2f, 1f, 0, 1.2f, 0.9f, 0.7f}, {1f, 1f, 0, 0.7f, 0.95f, 1.2f}, {1f, 1f, 0, 0.85f, 1.15f, 0.85f},
            {1f, 1f, 10, 1.15f, 0.9f, 1f}, {1f, 1f, 10, 1.1f, 1.1f, 0.7f}, {0.8f, 1f, 10, 0.85f, 1.1f, 1f},
            {0.8f, 1f, 10, 1.05f, 0.9f, 1.15f}, {1.1f, 1f, 0, 1.2f, 1f, 0.6f}, {0.5f, 1f, 20, 0.9f, 1f, 1.15f},
            {0.7f, 0.85f, 15, 1.1f, 1f, 0.8f}, {0.9f, 0.9f, -20, 1f, 0.85f, 1.1f}, {1.1f, 0.9f, 25, 1.1f, 1f, 0.95f},
            {1.2f, 1f, 5, 1.2f, 0.85f, 0.8f}, {0.3f, 1.2f, 0, 0.95f, 1f, 1.1f}, {1.2f, 1f, 5, 1.15f, 1.05f, 0.7f},
            {1.3f, 0.9f, 15, 1.1f, 1f, 1.1f}};

    /**
     * An index outside 0..24 throws ArrayIndexOutOfBoundsException, here and in the other two
     * getters.
     */
    public static int getNameRes(int i) {
        return NAMES[i];
    }

    public static int getImageRes(int i) {
        return IMAGES[i];
    }

    public static ColorMatrix getColorMatrix(int i) {
        float[] look = LOOKS[i];
        float contrast = look[1];
        // Contrast is scaled about mid-grey 128, plus the brightness: for noir, 1.4 and -10, the
        // offset is -10 + 128 × -0.4 = -61.2, so an input of 128 leaves as 1.4 × 128 - 61.2 = 118,
        // mid-grey lowered by 10.
        float offset = look[2] + 128 * (1 - contrast);
        ColorMatrix matrix = new ColorMatrix();
        // postConcat makes the gains and contrast act after the saturation, on the already
        // desaturated colour; alpha passes unchanged through the last row.
        matrix.setSaturation(look[0]);
        // Each channel's gain is multiplied into the contrast so that one diagonal entry does
        // both; with contrast 1 it is the gain alone, as with warm's 1.15 on red.
        matrix.postConcat(new ColorMatrix(new float[]{
                contrast * look[3], 0, 0, 0, offset,
                0, contrast * look[4], 0, 0, offset,
                0, 0, contrast * look[5], 0, offset,
                0, 0, 0, 1, 0}));
        return matrix;
    }
}
