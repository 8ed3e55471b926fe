/*
 * Checks how the launched screen looks and where its buttons lead. It covers layout heights in dp
 * for phone and tablet qualifiers, the 25 named filter tabs, which camera opens and previews, the
 * gallery and app wall buttons, and the back key. Each test launches its own activity after
 * Device.setUp(2), so the class-level setup registers two cameras and an accelerometer before
 * every launch.
 */
package net.prisario.camera;

import android.app.Activity;
import android.content.Intent;
import android.support.design.widget.TabLayout;
import android.view.View;
import android.widget.TextView;

import com.camera.black.kilo.R;

import net.prisario.camera.data.filter.FilterList;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowLooper;

import java.util.concurrent.TimeUnit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class LaunchTest {

    @Before
    public void setUp() {
        Device.setUp(2);
    }

    /** The height, in dp, of the view id below parent. */
    private static int dp(View parent, int id) {
        // Divides the layout height in px by the density and rounds, e.g. 144 px at density 2
        // gives 72; this works only for fixed heights, since match_parent and wrap_content are
        // negative constants.
        return Math.round(parent.findViewById(id).getLayoutParams().height / parent.getResources().getDisplayMetrics().density);
    }

    @Test
    public void phoneLaunchShowsTabsAndOpensFrontCamera() throws Exception {
        Activity activity = Device.launch().get();
        assertEquals(72, dp(activity.getWindow().getDecorView(), R.id.ivShutter));
        TabLayout tabs = activity.findViewById(R.id.tab_filter_list);
        assertEquals(25, tabs.getTabCount());
        for (int i = 0; i < 25; i++) {
            TextView name = tabs.getTabAt(i).getCustomView().findViewById(android.R.id.text1);
            assertEquals(activity.getString(FilterList.getNameRes(i)), name.getText().toString());
        }
        assertEquals(40, dp(tabs.getTabAt(0).getCustomView(), android.R.id.icon));
        // Camera id 1 is the front camera from Device.setUp, so launch opens the front camera and
        // starts its preview.
        assertEquals(1, ShadowCamera.getLastOpenedCameraId());
        assertTrue(shadowOf(Device.FeedingCamera.current).isPreviewing());
    }

    @Test
    @Config(qualifiers = "w1280dp-h800dp-xlarge")
    public void tabletLaunchUsesLargeLayout() throws Exception {
        Activity activity = Device.launch().get();
        // The xlarge qualifier selects the large resources: a 104 dp shutter instead of 72, and a
        // 64 dp tab icon instead of 40.
        assertEquals(104, dp(activity.getWindow().getDecorView(), R.id.ivShutter));
        TabLayout tabs = activity.findViewById(R.id.tab_filter_list);
        assertEquals(64, dp(tabs.getTabAt(0).getCustomView(), android.R.id.icon));
    }

    @Test
    public void galleryButtonOpensGallery() throws Exception {
        Activity activity = Device.launch().get();
        activity.findViewById(R.id.btn_camera_album).performClick();
        // The shadow records the started intent instead of starting anything, so the test can
        // inspect the gallery request.
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_MAIN, intent.getAction());
        assertTrue(intent.hasCategory(Intent.CATEGORY_APP_GALLERY));
    }

    @Test
    public void appWallButtonOpensAppWallAndBadgeShowsCount() throws Exception {
        Activity activity = Device.launch().get();
        // The badge shows AppWall.getCount, and the click logs under tag "AppWall" with the
        // caller's simple class name, so the message shows the click came from CameraActivity.
        assertEquals("0", ((TextView) activity.findViewById(R.id.adv_num)).getText().toString());
        activity.findViewById(R.id.btn_appwall).performClick();
        assertEquals("open from CameraActivity", ShadowLog.getLogsForTag("AppWall").get(0).msg);
    }

    @Test
    public void backClosesFilterBarFirstThenFinishes() throws Exception {
        Activity activity = Device.launch().get();
        TabLayout tabs = activity.findViewById(R.id.tab_filter_list);
        activity.findViewById(R.id.btn_camera_filter).performClick();
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        // The tabs have slid up, which means the filter bar is open.
        assertTrue(tabs.getTranslationY() < 0);

        // The first back press only slides the bar back to 0 and leaves the activity running; the
        // second press finishes it.
        activity.onBackPressed();
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        assertEquals(0f, tabs.getTranslationY(), 0f);
        assertFalse(activity.isFinishing());

        activity.onBackPressed();
        assertTrue(activity.isFinishing());
    }
}
