/*
 * Helpers shared by the Robolectric tests, which stand in for a phone. setUp resets static state
 * and registers the cameras and an accelerometer, and launch then starts the app. FeedingCamera
 * shadows android.hardware.Camera, so a bitmap passed to feed comes back to the app as the JPEG of
 * its next takePicture. shoot ties these together: it feeds the picture, clears the "bitmap" entry
 * of BitmapCache, presses the shutter, runs the main looper and reads back what the app stored.
 * The FeedingCamera fields are static and shared across tests, so setUp must run before each
 * launch.
 */
package net.prisario.camera;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.hardware.Camera;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.view.MotionEvent;
import android.view.View;

import com.camera.black.kilo.R;

import net.prisario.camera.activity.CameraActivity;
import net.prisario.config.RatioSwitcher;
import net.prisario.core.camera.BitmapCache;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowSensor;

import java.io.ByteArrayOutputStream;

import static org.robolectric.Shadows.shadowOf;

/**
 * The device the app runs on here: a phone with a back camera (id 0), a front camera (id 1) and
 * an accelerometer. launch() starts the manifest's launcher activity as the launcher does.
 */
public class Device {

    /**
     * The camera hands over the JPEG set in jpeg, as the device would, and keeps the camera last
     * started; noExposure makes its exposure range 0..0. As on a device, the display orientation
     * leaves the sensor's orientation alone.
     */
    @Implements(Camera.class)
    public static class FeedingCamera extends ShadowCamera {
        /**
         * Passed to every picture callback until the next feed replaces it; before any feed it is
         * null, and the callback receives null.
         */
        public static byte[] jpeg;
        /**
         * Counts takePicture calls, so tests can tell whether a press really reached the camera;
         * only setUp sets it back to 0.
         */
        public static int pictures;
        public static boolean noExposure;
        /**
         * Set by every startPreview and never cleared by setUp, so until the next preview it can
         * still hold the camera of an earlier test.
         */
        public static Camera current;

        /**
         * Robolectric injects the Camera that this shadow belongs to, so the callback gets the
         * same Camera object the app holds.
         */
        @RealObject
        Camera camera;

        @Implementation
        protected void takePicture(Camera.ShutterCallback shutter, Camera.PictureCallback raw,
                                   Camera.PictureCallback jpegCallback) {
            // The JPEG callback runs on the calling thread before takePicture returns; the shutter
            // and raw callbacks are never called.
            pictures++;
            jpegCallback.onPictureTaken(jpeg, camera);
        }

        @Implementation
        protected void setDisplayOrientation(int degrees) {
        }

        @Implementation
        protected void startPreview() {
            current = camera;
            super.startPreview();
        }

        @Implementation
        protected Camera.Parameters getParameters() {
            // With both bounds 0, Camera.Parameters reports no exposure compensation, so the app
            // sees a camera without it.
            Camera.Parameters parameters = super.getParameters();
            if (noExposure) {
                parameters.set("min-exposure-compensation", 0);
                parameters.set("max-exposure-compensation", 0);
            }
            return parameters;
        }
    }

    /**
     * Resets the static state read by the app and by FeedingCamera, so one test's shutter count,
     * device turn or ratio mode cannot leak into the next; jpeg, current and lastShot are not
     * reset.
     */
    public static void setUp(int cameras) {
        FeedingCamera.pictures = 0;
        FeedingCamera.noExposure = false;
        CameraActivity.orientation = 0;
        RatioSwitcher.mode = 0;
        // Cleared first so a repeated setUp does not keep camera ids from an earlier test;
        // setUp(1) leaves only the back camera, setUp(0) none.
        ShadowCamera.clearCameraInfo();
        for (int id = 0; id < cameras; id++) {
            Camera.CameraInfo info = new Camera.CameraInfo();
            info.facing = id == 0 ? Camera.CameraInfo.CAMERA_FACING_BACK : Camera.CameraInfo.CAMERA_FACING_FRONT;
            info.orientation = id == 0 ? 90 : 270;
            ShadowCamera.addCameraInfo(id, info);
        }
        Context context = RuntimeEnvironment.getApplication();
        SensorManager sensors = (SensorManager) context.getSystemService(Context.SENSOR_SERVICE);
        // Without this sensor, getDefaultSensor(TYPE_ACCELEROMETER) has nothing to return, and
        // PictureTest cannot send tilt events.
        shadowOf(sensors).addSensor(ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER));
    }

    @SuppressWarnings("unchecked")
    public static ActivityController<Activity> launch() throws ClassNotFoundException {
        Context context = RuntimeEnvironment.getApplication();
        Intent intent = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        Class<Activity> launcher = (Class<Activity>) Class.forName(intent.getComponent().getClassName());
        return Robolectric.buildActivity(launcher, intent).setup();
    }

    /**
     * plain(100, 60, c) gives the 100 x 60 landscape frame that the tests feed as the camera's
     * view.
     */
    public static Bitmap plain(int width, int height, int color) {
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(color);
        return bitmap;
    }

    /**
     * Wall-clock time of the last press made by shoot; it starts at 0, so the first shot waits
     * max(0, negative) = 0 ms.
     */
    private static long lastShot;

    /**
     * Presses the shutter with the camera seeing picture, and gives what the app took. The app
     * takes one shot in 2 s of the wall clock, so a shot waits until 2 s have passed since the last.
     */
    public static Bitmap shoot(Activity activity, Bitmap picture) throws InterruptedException {
        // For example, if the last shot was at t = 1000 ms and now is 2500 ms, this sleeps 500 ms;
        // a real sleep is used because the app measures wall time, not the looper clock.
        Thread.sleep(Math.max(0, lastShot + 2000 - System.currentTimeMillis()));
        feed(picture);
        // Cleared first, so if the app stores nothing for this press the result is null rather
        // than the previous shot.
        BitmapCache.put("bitmap", null);
        activity.findViewById(R.id.ivShutter).performClick();
        // Taken after the click, so the next wait counts from this press.
        lastShot = System.currentTimeMillis();
        // Runs the tasks already due on the main looper, so work posted there from the picture
        // callback has finished before the cache is read.
        ShadowLooper.idleMainLooper();
        return BitmapCache.get("bitmap");
    }

    public static void feed(Bitmap picture) {
        ByteArrayOutputStream jpeg = new ByteArrayOutputStream();
        // Quality 100 JPEG is still lossy, so decoded colours can drift slightly, which is why the
        // tests compare colours against thresholds.
        picture.compress(Bitmap.CompressFormat.JPEG, 100, jpeg);
        FeedingCamera.jpeg = jpeg.toByteArray();
    }

    public static void touch(View view, int action, float x, float y) {
        // Down time, event time and meta state are 0; only the action and position matter to the
        // view.
        view.dispatchTouchEvent(MotionEvent.obtain(0, 0, action, x, y, 0));
    }
}
