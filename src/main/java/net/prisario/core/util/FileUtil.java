/*
 * Creates the file a picture will be saved to, in a Camera folder under the shared Pictures
 * directory.
 */
package net.prisario.core.util;

import android.os.Environment;

import java.io.File;
import java.io.IOException;

public class FileUtil {

    /**
     * A new, uniquely named .jpg in the app's folder under the shared pictures directory, or null
     * when it can't be made.
     */
    public static File createPictureFile() {
        File dir = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), "Camera");
        try {
            dir.mkdirs();
            // createTempFile adds digits between IMG_ and .jpg and creates the empty file; if the
            // folder could not be made it throws, which gives null.
            return File.createTempFile("IMG_", ".jpg", dir);
        } catch (IOException e) {
            return null;
        }
    }
}
