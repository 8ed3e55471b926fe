/*
 * Maps string keys to bitmaps in one static HashMap for the whole process; get returns null for a
 * key never put.
 */
package net.prisario.core.camera;

import android.graphics.Bitmap;

import java.util.HashMap;
import java.util.Map;

/**
 * Hands bitmaps between screens, too large for an intent.
 */
public class BitmapCache {

    /**
     * Entries are held until replaced under the same key, keeping their bitmaps in memory.
     */
    private static final Map<String, Bitmap> cache = new HashMap<>();

    public static void put(String key, Bitmap bitmap) {
        cache.put(key, bitmap);
    }

    public static Bitmap get(String key) {
        return cache.get(key);
    }
}
