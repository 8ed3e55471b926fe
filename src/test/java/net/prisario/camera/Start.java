/*
 * Renders the launched screen as Robolectric lays it out, with the same two cameras and
 * accelerometer as the tests. The decor view is drawn into an ARGB bitmap of its own laid-out size
 * and written losslessly as a PNG.
 */
package net.prisario.camera;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import com.camera.black.kilo.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLooper;

import java.io.FileOutputStream;
import java.util.concurrent.TimeUnit;

/**
 * Starts the app on a phone (README: the start command) and writes a screenshot of its screen to
 * target/screenshot.png, with the filter bar open. Not part of the test run; it asserts nothing.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class Start {

    @Test
    public void start() throws Exception {
        Device.setUp(2);
        Activity activity = Device.launch().get();
        // The filter bar is opened, so that the filter tabs show too.
        activity.findViewById(R.id.btn_camera_filter).performClick();
        // One second of looper time lets the bar finish sliding open before the screen is drawn.
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        View screen = activity.getWindow().getDecorView();
        // The bitmap takes the decor view's laid-out size, 360 x 640 dp at xhdpi.
        Bitmap shot = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
        screen.draw(new Canvas(shot));
        // The target folder must exist, or FileOutputStream throws FileNotFoundException;
        // try-with-resources closes the file even if compress throws.
        try (FileOutputStream out = new FileOutputStream("target/screenshot.png")) {
            shot.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Started " + activity.getLocalClassName() + "; screenshot: target/screenshot.png");
    }
}
