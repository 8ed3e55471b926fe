/*
 * Tests the path from the shutter to the saved file. A 100 x 60 landscape frame with a red
 * top-left quarter is fed as the camera's JPEG, and the size of the result and where the red lands
 * show its rotation, mirroring and crop. Further tests cover the timer, the ratio button with its
 * covers, the accelerometer-driven turn, and ShowImgActivity showing the result. The activity
 * launches in setUp and opens the front camera, so tests that need the back camera switch first.
 */
package net.prisario.camera;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.camera.black.kilo.R;

import net.prisario.camera.activity.CameraActivity;
import net.prisario.camera.activity.ShowImgActivity;
import net.prisario.config.RatioSwitcher;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.io.FileInputStream;
import java.util.concurrent.TimeUnit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class PictureTest {

    private ActivityController<Activity> controller;
    private Activity activity;

    @Before
    public void setUp() throws Exception {
        Device.setUp(2);
        controller = Device.launch();
        activity = controller.get();
    }

    /** A landscape picture as a sensor sees it: its top left quarter red, the rest blue. */
    private static Bitmap sensorPicture() {
        // Red covers x 0..49 and y 0..29 of the 100 x 60 frame.
        Bitmap picture = Device.plain(100, 60, Color.BLUE);
        for (int x = 0; x < 50; x++) {
            for (int y = 0; y < 30; y++) {
                picture.setPixel(x, y, Color.RED);
            }
        }
        return picture;
    }

    private static boolean isRed(Bitmap bitmap, int x, int y) {
        int pixel = bitmap.getPixel(x, y);
        // Thresholds at 128 tolerate JPEG colour drift while still telling red from blue.
        return Color.red(pixel) > 128 && Color.blue(pixel) < 128;
    }

    @Test
    public void shutterSavesUprightPictureAndShowsIt() throws Exception {
        // The front camera's sensor is turned 270 degrees; its picture is mirrored like its preview.
        Bitmap taken = Device.shoot(activity, sensorPicture());
        // The 100 x 60 frame comes back 60 x 100, and its red quarter must land in the
        // bottom-right part, around (45, 90).
        assertEquals(60, taken.getWidth());
        assertEquals(100, taken.getHeight());
        assertTrue(isRed(taken, 45, 90));
        assertFalse(isRed(taken, 15, 90));
        assertFalse(isRed(taken, 45, 10));
        Intent shown = shadowOf(activity).getNextStartedActivity();
        assertEquals(ShowImgActivity.class.getName(), shown.getComponent().getClassName());
        // The app starts ShowImgActivity with the saved file path in "filePath", and the decoded
        // file has the same size and turn as the bitmap in the cache.
        Bitmap saved = BitmapFactory.decodeStream(new FileInputStream(shown.getStringExtra("filePath")));
        assertEquals(60, saved.getWidth());
        assertTrue(isRed(saved, 45, 90));

        // A second press within 2 s takes no picture.
        activity.findViewById(R.id.ivShutter).performClick();
        // The count stays at 1 because this press comes right after the shot, with no wait from
        // shoot.
        assertEquals(1, Device.FeedingCamera.pictures);
    }

    @Test
    public void timerCountsDownThenShoots() throws Exception {
        // Turns on the timer; feed is used instead of shoot because the shot happens after the
        // countdown, later than shoot would read the cache.
        activity.findViewById(R.id.iv_delay).performClick();
        TextView count = activity.findViewById(R.id.tv_counting_down);
        View shutter = activity.findViewById(R.id.ivShutter);
        Device.feed(sensorPicture());
        shutter.performClick();
        ShadowLooper.idleMainLooper();
        assertEquals("2", count.getText().toString());
        shutter.performClick();
        // A press during the countdown only shows the count_down toast and starts nothing.
        assertEquals(activity.getString(R.string.count_down), ShadowToast.getTextOfLatestToast());
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        assertEquals("1", count.getText().toString());
        assertEquals(0, Device.FeedingCamera.pictures);
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        // The picture is taken only when the second looper second ends, and the countdown text is
        // then hidden.
        assertEquals(1, Device.FeedingCamera.pictures);
        assertEquals(View.GONE, count.getVisibility());
    }

    @Test
    public void ratioButtonCyclesCoversAndCrop() throws Exception {
        ImageButton rate = activity.findViewById(R.id.iv_show_rate);
        View topCover = activity.findViewById(R.id.top_view_cover);
        // Each row holds the expected mode, icon, top cover height in px and height of the taken
        // picture; mode starts at 0 from setUp, so clicks go 1, 2, 0. The cover of (470 - 424) / 2
        // = 23 px gives a 60 x 80 (3:4) picture, (470 - 320) / 2 = 75 px gives 60 x 60, and mode 0
        // gives no cover and the full 60 x 100.
        int[][] steps = {{1, R.drawable.icon_rate_rect, 23, 80}, {2, R.drawable.icon_rate_squre, 75, 60},
                {0, R.drawable.icon_rate_full, 0, 100}};
        for (int[] step : steps) {
            rate.performClick();
            ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
            assertEquals(step[0], RatioSwitcher.mode);
            assertEquals(step[1], shadowOf(rate.getDrawable()).getCreatedFromResId());
            // On the 320 x 470 px screen the covers leave 320 x 424 (3:4) or 320 x 320.
            assertEquals(step[2], topCover.getHeight());
            Bitmap taken = Device.shoot(activity, sensorPicture());
            assertEquals(60, taken.getWidth());
            assertEquals(step[3], taken.getHeight());
        }
    }

    @Test
    public void turningDeviceTurnsPicture() throws Exception {
        // Switches from the front camera to the back camera (id 0, sensor at 90 degrees).
        activity.findViewById(R.id.switch_camera).performClick();
        SensorManager sensors = (SensorManager) activity.getSystemService(Context.SENSOR_SERVICE);
        Sensor accelerometer = sensors.getDefaultSensor(Sensor.TYPE_ACCELEROMETER);
        // Lying flat tells no turn, and the last one stays.
        shadowOf(sensors).sendSensorEventToListeners(
                SensorEventBuilder.newBuilder(accelerometer, new float[]{0, 0, 9.8f}).build());
        ShadowLooper.idleMainLooper();
        // Still 0, the value setUp gave it.
        assertEquals(0, CameraActivity.orientation);
        // Gravity along x reads as a device turned by 270 degrees.
        shadowOf(sensors).sendSensorEventToListeners(
                SensorEventBuilder.newBuilder(accelerometer, new float[]{9.8f, 0, 0}).build());
        ShadowLooper.idleMainLooper();
        assertEquals(270, CameraActivity.orientation);
        // The back sensor's 90 degrees and the device's 270 make a full turn: the picture stays.
        Bitmap taken = Device.shoot(activity, sensorPicture());
        // The width stays 100 and red stays at the top left.
        assertEquals(100, taken.getWidth());
        assertTrue(isRed(taken, 10, 10));
        // Leaving the screen stops listening to the sensor.
        controller.pause().stop().destroy();
        // No listeners remain, so the activity unregistered from the sensor when it was paused or
        // destroyed.
        assertTrue(shadowOf(sensors).getListeners().isEmpty());
    }

    @Test
    public void showImgActivityShowsPicture() throws Exception {
        // The intent from this shot builds ShowImgActivity directly.
        Bitmap taken = Device.shoot(activity, sensorPicture());
        Intent shown = shadowOf(activity).getNextStartedActivity();
        Activity show = Robolectric.buildActivity(ShowImgActivity.class, shown).setup().get();
        ImageView image = show.findViewById(R.id.iv_show_img);
        // assertSame shows the screen displays the very Bitmap object from the cache, not a copy
        // decoded again from the file.
        assertSame(taken, ((BitmapDrawable) image.getDrawable()).getBitmap());
    }
}
