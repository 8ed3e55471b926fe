/*
 * Robolectric tests of the camera screen. They drive it through the Device helper and check which
 * camera ShadowCamera saw opened, the exposure on the current camera's parameters, the exposure
 * bar and the saved camera side.
 */
package net.prisario.camera;

import android.app.Activity;
import android.content.Context;
import android.hardware.Camera;
import android.view.MotionEvent;
import android.view.View;
import android.widget.SeekBar;

import com.camera.black.kilo.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowLooper;

import java.util.concurrent.TimeUnit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class CameraControlTest {

    private static int exposure() {
        return Device.FeedingCamera.current.getParameters().getExposureCompensation();
    }

    @Test
    public void switchOpensOtherCameraAndRemembersIt() throws Exception {
        Device.setUp(2);
        ActivityController<Activity> controller = Device.launch();
        Activity activity = controller.get();
        activity.findViewById(R.id.switch_camera).performClick();
        // The switch is expected to open id 0 and store isFront as false in the front_rear
        // preferences.
        assertEquals(0, ShadowCamera.getLastOpenedCameraId());
        assertFalse(activity.getSharedPreferences("front_rear", Context.MODE_PRIVATE).getBoolean("isFront", true));
        controller.pause().stop().destroy();

        Device.launch();
        // On a new launch CameraController reads isFront false and picks the back id, expected
        // here to be 0 again.
        assertEquals(0, ShadowCamera.getLastOpenedCameraId());
    }

    @Test
    public void switchButtonGoneWithOneCamera() throws Exception {
        Device.setUp(1);
        Activity activity = Device.launch().get();
        assertEquals(View.GONE, activity.findViewById(R.id.switch_camera).getVisibility());
        // With a single camera the switch button is expected to be gone and camera 0 opened.
        assertEquals(0, ShadowCamera.getLastOpenedCameraId());
    }

    @Test
    public void verticalSwipeStepsExposure() throws Exception {
        Device.setUp(2);
        Activity activity = Device.launch().get();
        View preview = activity.findViewById(R.id.glsurfaceview_camera);
        View bar = activity.findViewById(R.id.vsb);
        Device.touch(preview, MotionEvent.ACTION_DOWN, 100, 300);
        Device.touch(preview, MotionEvent.ACTION_MOVE, 100, 250);
        // A 50 px move is not yet enough to change the exposure.
        assertEquals(0, exposure());
        // However far one move goes, it is one step.
        Device.touch(preview, MotionEvent.ACTION_MOVE, 100, 100);
        assertEquals(1, exposure());
        Device.touch(preview, MotionEvent.ACTION_MOVE, 100, 170);
        Device.touch(preview, MotionEvent.ACTION_MOVE, 100, 240);
        // Moving back down 70 px and then 70 more takes two steps down, from 1 to -1.
        assertEquals(-1, exposure());
        Device.touch(preview, MotionEvent.ACTION_UP, 100, 240);
        // The fade has not started at once; after two seconds of the main looper it has, matching
        // the 2000 ms delay in VerticalSeekBar.show.
        assertNull(bar.getAnimation());
        ShadowLooper.idleMainLooper(2, TimeUnit.SECONDS);
        assertNotNull(bar.getAnimation());
    }

    @Test
    public void noExposureRangeHidesBar() throws Exception {
        Device.setUp(2);
        Device.FeedingCamera.noExposure = true;
        Activity activity = Device.launch().get();
        // With FeedingCamera.noExposure set, the bar is expected to be gone.
        assertEquals(View.GONE, activity.findViewById(R.id.vsb).getVisibility());
    }

    @Test
    public void pauseStopsAndResumeRestartsPreview() throws Exception {
        Device.setUp(2);
        ActivityController<Activity> controller = Device.launch();
        Activity activity = controller.get();
        View preview = activity.findViewById(R.id.glsurfaceview_camera);
        Device.touch(preview, MotionEvent.ACTION_DOWN, 100, 300);
        Device.touch(preview, MotionEvent.ACTION_MOVE, 100, 200);
        SeekBar bar = activity.findViewById(R.id.vsb);
        // One step up from the middle of the 0..12 bar gives 7.
        assertEquals(7, bar.getProgress());
        Camera camera = Device.FeedingCamera.current;

        controller.pause();
        assertFalse(shadowOf(camera).isPreviewing());
        controller.resume();
        assertTrue(shadowOf(camera).isPreviewing());
        // After resume the bar is back at 6, its middle, still 12 wide, while the preview was
        // stopped on pause and restarted on resume.
        assertEquals(6, bar.getProgress());
        assertEquals(12, bar.getMax());
        // The pause is expected to log a message tagged StatsAgent that starts with onPause.
        assertTrue(ShadowLog.getLogsForTag("StatsAgent").stream().anyMatch(log -> log.msg.startsWith("onPause")));
    }
}
