/*
 * Robolectric tests of the filter controls on the launched camera screen. Each test starts from
 * Device.setUp(2) and Device.launch, then drives the filter button, the filter tabs, the random,
 * vignette and lens blur buttons and swipes on the preview. It then checks FilterConfig and
 * pictures taken through Device.shoot. Pictures are judged by colour distance and by edge sums
 * against margins, since the fed JPEG and the filters do not give exact values.
 */
package net.prisario.camera;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.support.design.widget.TabLayout;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.TextView;

import com.camera.black.kilo.R;

import net.prisario.camera.data.filter.FilterList;
import net.prisario.config.FilterConfig;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;

import java.util.HashSet;
import java.util.Set;
import java.util.concurrent.TimeUnit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class FilterTest {

    /**
     * An opaque colour with each channel away from 0 and 255, so a filter can shift it either way.
     */
    private static final int COLOR = 0xff8060a0;

    private ActivityController<Activity> controller;
    private Activity activity;
    private TabLayout tabs;

    @Before
    public void setUp() throws Exception {
        Device.setUp(2);
        controller = Device.launch();
        activity = controller.get();
        tabs = activity.findViewById(R.id.tab_filter_list);
    }

    /**
     * Idling one second of looper time lets the bar's slide animation and other delayed work
     * finish before the test asserts.
     */
    private void click(int id) {
        activity.findViewById(id).performClick();
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
    }

    /**
     * A TabLayout's first child is its strip of tab views, so clicking the child at position
     * selects that tab; there is no idle, so the selection is read at once.
     */
    private void clickTab(int position) {
        ((ViewGroup) tabs.getChildAt(0)).getChildAt(position).performClick();
    }

    /**
     * Sums the absolute R, G and B differences and ignores alpha, giving 0..765; for example
     * 0xff8060a0 against black gives 128 + 96 + 160 = 384.
     */
    private static int distance(int a, int b) {
        return Math.abs(Color.red(a) - Color.red(b)) + Math.abs(Color.green(a) - Color.green(b))
                + Math.abs(Color.blue(a) - Color.blue(b));
    }

    /** How much neighbouring pixels differ in columns fromX..toX of 90 rows from fromY. */
    private static int edges(Bitmap bitmap, int fromX, int toX, int fromY) {
        // Samples every third row, so 30 rows; getPixel(x + 1) means toX must stay below the
        // width, e.g. edges(b, 0, 40, 10) reads columns 0..40 of rows 10..97.
        int sum = 0;
        for (int y = fromY; y < fromY + 90; y += 3) {
            for (int x = fromX; x < toX; x++) {
                sum += distance(bitmap.getPixel(x, y), bitmap.getPixel(x + 1, y));
            }
        }
        return sum;
    }

    @Test
    public void filterBarTabAppliesFilter() throws Exception {
        click(R.id.btn_camera_filter);
        // An open bar has slid the tabs up, to a negative translation.
        assertTrue(tabs.getTranslationY() < 0);
        // The 100 x 60 frame comes back as 60 x 100, so (30, 50) is its centre; this shot with the
        // default filter is the reference.
        Bitmap plain = Device.shoot(activity, Device.plain(100, 60, COLOR));
        clickTab(3);
        assertEquals(3, FilterConfig.getFilterType());
        Bitmap filtered = Device.shoot(activity, Device.plain(100, 60, COLOR));
        assertTrue(distance(plain.getPixel(30, 50), filtered.getPixel(30, 50)) > 30);
    }

    @Test
    public void randomGivesEachFilterOnceAndNamesIt() {
        Set<Integer> seen = new HashSet<>();
        // Twenty-five presses giving 25 distinct types means the random button hands out each of
        // the 25 filters once before any repeats.
        for (int i = 0; i < 25; i++) {
            activity.findViewById(R.id.iv_random_filter_btn).performClick();
            seen.add(FilterConfig.getFilterType());
        }
        assertEquals(25, seen.size());
        assertEquals(FilterConfig.getFilterType(), tabs.getSelectedTabPosition());
        TextView text = activity.findViewById(R.id.filter_text);
        assertEquals(activity.getString(FilterList.getNameRes(FilterConfig.getFilterType())), text.getText().toString());
        // The filter's name shows at once and is gone after two seconds.
        ShadowLooper.idleMainLooper(2, TimeUnit.SECONDS);
        assertEquals(View.GONE, text.getVisibility());
    }

    /**
     * Only a down and an up event are sent, with no moves; the 10 px vertical drift is kept small,
     * so only the horizontal distance decides.
     */
    private void swipe(View preview, float fromX, float toX) {
        Device.touch(preview, MotionEvent.ACTION_DOWN, fromX, 200);
        Device.touch(preview, MotionEvent.ACTION_UP, toX, 210);
    }

    @Test
    public void swipeSwitchesFilterAndClosesBar() throws Exception {
        click(R.id.btn_camera_filter);
        View preview = activity.findViewById(R.id.glsurfaceview_camera);
        // A 200 px leftward swipe moves from filter 0 to 1, and after one second the bar has slid
        // back to 0.
        swipe(preview, 300, 100);
        assertEquals(1, FilterConfig.getFilterType());
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        assertEquals(0f, tabs.getTranslationY(), 0f);
        // Two rightward swipes from 1 give 0 and then 24, wrapping around the 25 filters.
        swipe(preview, 100, 300);
        swipe(preview, 100, 300);
        assertEquals(24, FilterConfig.getFilterType());
        // A short move is no swipe.
        swipe(preview, 100, 180);
        // An 80 px move is ignored while 200 px counts, so the swipe threshold lies between the
        // two.
        assertEquals(24, FilterConfig.getFilterType());
        Bitmap taken = Device.shoot(activity, Device.plain(100, 60, COLOR));
        // Filter 24 shifts the plain colour by more than 30.
        assertTrue(distance(COLOR, taken.getPixel(30, 50)) > 30);
    }

    @Test
    public void vignetteDarkensCorners() throws Exception {
        ImageButton button = activity.findViewById(R.id.iv_vignette);
        // Each click toggles the vignette, its icon and the name shown in filter_text.
        button.performClick();
        assertEquals(R.drawable.icon_vignette_on, shadowOf(button.getDrawable()).getCreatedFromResId());
        assertEquals(activity.getString(R.string.filter_vignette),
                ((TextView) activity.findViewById(R.id.filter_text)).getText().toString());
        Bitmap on = Device.shoot(activity, Device.plain(100, 60, Color.GRAY));
        // With the vignette on, corner (2, 2) of the gray shot is over 40 red levels darker than
        // the centre (30, 50); with it off, they differ by less than 10.
        assertTrue(Color.red(on.getPixel(2, 2)) < Color.red(on.getPixel(30, 50)) - 40);

        button.performClick();
        assertEquals(R.drawable.icon_vignette, shadowOf(button.getDrawable()).getCreatedFromResId());
        Bitmap off = Device.shoot(activity, Device.plain(100, 60, Color.GRAY));
        assertTrue(Math.abs(Color.red(off.getPixel(2, 2)) - Color.red(off.getPixel(30, 50))) < 10);
    }

    @Test
    public void lensBlurBlursAroundSharpCentre() throws Exception {
        Bitmap checker = Bitmap.createBitmap(320, 240, Bitmap.Config.ARGB_8888);
        for (int x = 0; x < 320; x++) {
            for (int y = 0; y < 240; y++) {
                // Squares of 16 px: (0, 0) is black and (16, 0) is white, giving many sharp edges
                // for the blur to soften.
                checker.setPixel(x, y, (x / 16 + y / 16) % 2 == 0 ? Color.BLACK : Color.WHITE);
            }
        }
        // The first click shows the lens blur layout at full alpha; high and low pick a strength,
        // and the second click turns lens blur off.
        click(R.id.iv_lens_blur);
        assertEquals(1f, activity.findViewById(R.id.lens_blur_layout).getAlpha(), 0f);
        click(R.id.high);
        assertTrue(FilterConfig.isLensBlur());
        Bitmap high = Device.shoot(activity, checker);
        click(R.id.low);
        Bitmap low = Device.shoot(activity, checker);
        click(R.id.iv_lens_blur);
        assertFalse(FilterConfig.isLensBlur());
        Bitmap sharp = Device.shoot(activity, checker);

        // In the outer columns 0..40, more blur means smaller edge sums, so high < low < sharp.
        assertTrue(edges(high, 0, 40, 10) < edges(low, 0, 40, 10));
        assertTrue(edges(low, 0, 40, 10) < edges(sharp, 0, 40, 10));
        // The centre of the 240 x 320 picture stays sharp.
        assertTrue(edges(high, 100, 140, 120) > edges(sharp, 100, 140, 120) * 9 / 10);
    }

    @Test
    public void beautyFilterComesBackAfterRestart() throws Exception {
        // The chosen tab is saved after the two-second idle.
        clickTab(1);
        ShadowLooper.idleMainLooper(2, TimeUnit.SECONDS);
        // The first screen is closed completely before the second launch, as in a restart of the
        // app.
        controller.pause().stop().destroy();
        Activity next = Device.launch().get();
        TabLayout nextTabs = next.findViewById(R.id.tab_filter_list);
        // The relaunched screen starts on tab 0 and switches to the saved tab only after two
        // seconds.
        assertEquals(0, nextTabs.getSelectedTabPosition());
        ShadowLooper.idleMainLooper(2, TimeUnit.SECONDS);
        assertEquals(1, nextTabs.getSelectedTabPosition());
        assertEquals(1, FilterConfig.getFilterType());
        // Reading false with a default of true shows the key was written as false, not merely left
        // unset.
        assertFalse(next.getSharedPreferences("front_rear", Context.MODE_PRIVATE).getBoolean("isBeauty", true));
    }
}
