/*
 * Runs the camera screen: it builds the preview and its controls, then routes taps, drags and
 * timers into a CameraController and into the static FilterConfig and RatioSwitcher state.
 * onCreate picks a layout by physical screen size, sets up the app wall badge, reads the saved
 * front or rear choice and calls initCamera, which must run before any handler touches the views
 * it looks up. Filter, vignette, lens blur and ratio choices are written to the static config and
 * then applied by cameraController.updateFilter(). The shutter either captures at once or starts a
 * once-a-second countdown, and the result goes to ShowImgActivity through BitmapCache plus a file
 * path extra. onDestroy resets the shared filter state and may leave an "isBeauty" flag, which the
 * delayed runnable posted by a later onResume turns back into filter 1.
 */
package net.prisario.camera.activity;

import android.animation.Animator;
import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.design.widget.TabLayout;
import android.support.v7.app.AppCompatActivity;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import com.analytics.agent.StatsAgent;
import com.camera.black.kilo.R;
import com.prisario.ad.AdController;
import com.prisario.appwall.AppWall;
import com.prisario.appwall.AppWallConfig;
import com.prisario.appwall.AppWallCountObserver;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import net.prisario.camera.App;
import net.prisario.camera.data.filter.FilterList;
import net.prisario.camera.widget.SwitchGLSurfaceView;
import net.prisario.camera.widget.VerticalSeekBar;
import net.prisario.config.FilterConfig;
import net.prisario.config.RatioCallback;
import net.prisario.config.RatioSwitcher;
import net.prisario.core.camera.BitmapCache;
import net.prisario.core.camera.CameraController;
import net.prisario.core.camera.CameraIds;
import net.prisario.core.util.FileUtil;

/**
 * One activity acts as the click listener for all of its buttons; onClick tells them apart by view
 * id.
 */
public class CameraActivity extends AppCompatActivity implements View.OnClickListener {

    //声明
    private int rearCameraId = -1;//后置摄像头ID
    /**
     * Both ids start at -1, meaning not yet looked up; the switch camera branch fills them from
     * CameraIds on first use.
     */
    private int frontCameraId = -1;//前置摄像头ID
    private CameraController cameraController;
    private ImageButton delayButton;
    private ImageButton vignetteButton;
    private OrientationSensorListener orientationListener;
    /**
     * Written by orientationHandler from accelerometer messages and snapped to 0, 90, 180 or 270;
     * a reading that falls exactly on a boundary leaves the previous value in place.
     */
    public static int orientation;
    private ImageButton lensBlurButton;
    private ImageButton rateButton;
    /**
     * These flags follow the button icons, but the toggles themselves test FilterConfig.
     */
    private boolean vignetteOn;
    private boolean lensBlurOn;

    private SharedPreferences prefs;
    /**
     * Loaded from the "front_rear" preferences with a default of true, flipped by the switch
     * button and saved back under "isFront"; it is also passed to takePicture.
     */
    private boolean isFrontCamera;

    /**
     * Raw screen coordinates of the last touch; lastTouchY only moves forward after a 60 px drag
     * has changed the exposure.
     */
    float lastTouchX = 0;
    float lastTouchY = 0;

    /**
     * setupSeekBar reads this as a seek bar position, where position |minProgress| means exposure
     * 0; the drag handler stores the exposure value itself here.
     */
    private int currentProgress;
    /**
     * Exposure compensation range reported by the controller, read again after each camera switch;
     * a maxProgress of 0 hides the seek bar.
     */
    private int maxProgress, minProgress;

    /**
     * squareHeight and rectHeight are the screen height left over by a full-width square or 3:4
     * frame. For 1080x1920 they are 840 and 480; integer division runs first, so 1080 / 3 * 4 =
     * 1440.
     */
    private int screenWidth, screenHeight, squareHeight, rectHeight, bottomHeight;

    private TextView filterText;

    private RelativeLayout appWallLayout;
    private SensorManager sensorManager;
    private Sensor orientationSensor;

    /**
     * Selecting a tab, by touch or by select() from code, applies that filter with no hint text.
     * selectFilter calls select() itself, but on an already selected tab TabLayout reports a
     * reselect, which is ignored here, so the two calls do not loop.
     */
    private TabLayout.OnTabSelectedListener tabSelectedListener = new TabLayout.OnTabSelectedListener() {
        @Override
        public void onTabSelected(TabLayout.Tab tab) {
            selectFilter(tab.getPosition(), false);
        }

        @Override
        public void onTabUnselected(TabLayout.Tab tab) {

        }

        @Override
        public void onTabReselected(TabLayout.Tab tab) {

        }
    };

    private TabLayout filterTabs;
    private ImageButton appWallButton;
    private TextView advNumView;
    /**
     * Registered in onCreate and unregistered in onDestroy; it keeps the badge text in advNumView
     * up to date.
     */
    private AppWallCountObserver appWallCountObserver;


    //初始化

    private void initCamera() {
        // Every view here is looked up in the layout chosen in onCreate, so this must run after
        // setContentView.
        SwitchGLSurfaceView glSurfaceView = findViewById(R.id.glsurfaceview_camera);
        screenWidth = App.getScreenWidth();
        screenHeight = App.getScreenHeight();
        squareHeight = screenHeight - screenWidth;
        rectHeight = screenHeight - screenWidth / 3 * 4;
        cameraController = new CameraController(this, glSurfaceView, screenWidth, screenHeight, squareHeight, rectHeight, prefs);
        // The filter is applied before the preview starts, so the first frames already use the
        // state loaded by FilterConfig.init.
        cameraController.updateFilter();
        cameraController.startPreview();

        maxProgress = cameraController.getMaxExposure();
        minProgress = cameraController.getMinExposure();
        // Seek bar position |min| stands for exposure 0; for a range of -12..12 that is position
        // 12.
        currentProgress = Math.abs(minProgress);

        // Called by the surface view when it switches filter itself; it closes the overlays and
        // wakes the lens blur controls, the same as a fresh touch does.
        glSurfaceView.setSwitchFilter(new SwitchGLSurfaceView.OnSwitchFilterListener() {
            @Override
            public void onSwitchFilter() {
                hideFilterBar();
                hideSeekBar();
                if (FilterConfig.isLensBlur()) {
                    enableLensBlurControls();
                }
            }
        });

        // Returns true for every event, so the preview consumes all touches; only DOWN and MOVE do
        // anything.
        glSurfaceView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        hideFilterBar();
                        hideSeekBar();
                        if (FilterConfig.isLensBlur()) {
                            enableLensBlurControls();
                        }

                        // Stored for the MOVE branch below, which compares only Y.
                        lastTouchX = event.getRawX();
                        lastTouchY = event.getRawY();
                        break;

                    case MotionEvent.ACTION_MOVE:
                        hideSeekBar();
                        if (FilterConfig.isLensBlur()) {
                            enableLensBlurControls();
                        }

                        // This local shadows the field of the same name; the field is written
                        // explicitly through CameraActivity.this.
                        int currentProgress = verticalSeekBar.getProgress();
                        float newTouchY = event.getRawY();

                        // A drag of more than 60 px down lowers the bar by one step, clamped at 0.
                        // With min -12, position 12 becomes 11 and the exposure sent is 11 - 12 =
                        // -1.
                        if (newTouchY > lastTouchY + 60) {
                            Log.i("changle-actionMove", "----");
                            currentProgress -= 1;
                            if (currentProgress < 0) {
                                currentProgress = 0;
                            }
                            verticalSeekBar.setProgress(currentProgress);
                            cameraController.setExposure(currentProgress - Math.abs(minProgress));
                            CameraActivity.this.currentProgress = currentProgress - Math.abs(minProgress);
                            // The reference resets only after a step, so each further 60 px gives
                            // one more step and small moves add up until they cross the threshold.
                            lastTouchY = newTouchY;
                        }

                        // A drag of more than 60 px up raises the bar by one step, clamped at the
                        // bar's max, and applies the exposure the same way.
                        if (newTouchY + 60 < lastTouchY) {
                            Log.i("changle-actionMove", "++++");
                            currentProgress += 1;
                            if (currentProgress > verticalSeekBar.getMax()) {
                                currentProgress = verticalSeekBar.getMax();
                            }
                            verticalSeekBar.setProgress(currentProgress);
                            cameraController.setExposure(currentProgress - Math.abs(minProgress));
                            CameraActivity.this.currentProgress = currentProgress - Math.abs(minProgress);
                            lastTouchY = newTouchY;
                        }
                        break;
                }
                return true;
            }

        });


        ImageButton switchCameraButton = findViewById(R.id.switch_camera);
        // With only one camera the switch button is removed from the layout instead of being
        // wired.
        if (cameraController.getCameraCount() > 1) {
            switchCameraButton.setOnClickListener(this);
        } else {
            switchCameraButton.setVisibility(View.GONE);
        }

        ImageButton filterButton = findViewById(R.id.btn_camera_filter);
        filterButton.setOnClickListener(this);

        ImageButton galleryButton = findViewById(R.id.btn_camera_album);
        galleryButton.setOnClickListener(this);

        appWallButton = findViewById(R.id.btn_appwall);
        appWallButton.setOnClickListener(this);

        ImageButton cameraButton = findViewById(R.id.ivShutter);
        cameraButton.setOnClickListener(this);

        // The spinner is shown while a photo is being taken and hidden by the capture callback and
        // by onResume.
        savingProgress = findViewById(R.id.pb_taking_pic);
        verticalSeekBar = findViewById(R.id.vsb);
        // The bar takes no touches itself; exposure changes come from vertical drags on the
        // preview.
        verticalSeekBar.setClickable(false);
        verticalSeekBar.setFocusable(false);

        delayButton = findViewById(R.id.iv_delay);
        delayButton.setOnClickListener(this);
        vignetteButton = findViewById(R.id.iv_vignette);
        vignetteButton.setOnClickListener(this);
        lensBlurButton = findViewById(R.id.iv_lens_blur);
        lensBlurButton.setOnClickListener(this);

        // 滤镜选择文本
        filterText = findViewById(R.id.filter_text);
        filterText.setVisibility(View.GONE);

        // tab初始化
        filterTabs = findViewById(R.id.tab_filter_list);
        // Builds 25 tabs, one for each FilterList index 0-24, so a tab's position equals the
        // filter type passed to selectFilter; createRandomOrder uses the same count.
        for (int i = 0; i < 25; i++) {
            TabLayout.Tab tab = filterTabs.newTab();
            // isSmallScreen is set in onCreate before this runs, so the tab item layout matches
            // the screen layout.
            if (isSmallScreen) {
                tab.setCustomView(R.layout.item_tab);
            } else {
                tab.setCustomView(R.layout.item_tab_xl);
            }
            tab.setText(FilterList.getNameRes(i));
            tab.setIcon(FilterList.getImageRes(i));
            filterTabs.addTab(tab);
        }
        // The listener is added after the tabs, so the automatic selection of the first added tab
        // does not call selectFilter for filter 0.
        filterTabs.addOnTabSelectedListener(tabSelectedListener);

        ImageButton randomFilterBtn = findViewById(R.id.iv_random_filter_btn);
        randomFilterBtn.setOnClickListener(this);

        //倒计时
        countDownView = findViewById(R.id.tv_counting_down);
        rateButton = findViewById(R.id.iv_show_rate);
        rateButton.setOnClickListener(this);


        bottomCover = findViewById(R.id.bottom_view_cover);
        topCover = findViewById(R.id.top_view_cover);

        final RelativeLayout bottomLayout = findViewById(R.id.rl_bottom);
        // Height is 0 until layout, so it is measured in a posted runnable; until that runs,
        // bottomHeight stays 0 and the filter bar offset only covers the tabs' own height.
        bottomLayout.post(new Runnable() {
            @Override
            public void run() {
                bottomHeight = bottomLayout.getHeight() + 10;
            }
        });

        lensBlurLayout = findViewById(R.id.lens_blur_layout);
        // The lens blur row starts invisible and is only shown by enableLensBlurControls and the
        // high or low taps.
        lensBlurLayout.setAlpha(0f);

        highText = findViewById(R.id.high);
        lowText = findViewById(R.id.low);

        highText.setOnClickListener(this);
        lowText.setOnClickListener(this);

        appWallLayout = findViewById(R.id.appwall_layout);
        AdController.getInstance().showAd(this, 0, 3000);
    }


    private long lastClickTime;

    /**
     * Refuses a capture that starts less than 2000 ms after the last accepted one. With the last
     * capture at 10 000, a call at 11 500 returns true and keeps the old time, while one at 12 000
     * returns false and stores it. synchronized covers the read-then-write of lastClickTime.
     */
    private synchronized boolean isTooFrequent() {
        long currentClickTime = System.currentTimeMillis();
        if (currentClickTime - lastClickTime < 2000) {
            return true;
        }
        lastClickTime = currentClickTime;
        return false;
    }

    //滤镜-----------start----------------

    // 隐藏滤镜

    private boolean filterBarShown;

    /**
     * Slides the tabs from their raised offset back to 0 over 100 ms, but only when the flag says
     * they are shown. The flag clears only when the animation ends or is cancelled, so a second
     * call within those 100 ms starts another slide.
     */
    private void hideFilterBar() {
        if (filterBarShown) {
            // The raised offset is the tabs' height plus bottomHeight, negative because it moves
            // up; for example, 200 and 310 give -510.
            ObjectAnimator animator = ObjectAnimator.ofFloat(filterTabs, "translationY", -filterTabs.getHeight() - bottomHeight, 0);
            animator.setDuration(100);
            animator.addListener(new Animator.AnimatorListener() {
                @Override
                public void onAnimationStart(Animator animation) {

                }

                @Override
                public void onAnimationEnd(Animator animation) {
                    filterBarShown = false;
                }

                @Override
                public void onAnimationCancel(Animator animation) {
                    filterBarShown = false;
                }

                @Override
                public void onAnimationRepeat(Animator animation) {

                }
            });
            animator.start();
        }
    }

    // 显示滤镜
    private void showFilterBar() {
        // Has no shown-check of its own; its only caller, the filter button, tests filterBarShown
        // first. It raises the tabs by their height plus bottomHeight so they clear the bottom
        // bar.
        Log.i("changle", "" + (-filterTabs.getHeight() - bottomHeight));
        ObjectAnimator animator = ObjectAnimator.ofFloat(filterTabs, "translationY", 0, -filterTabs.getHeight() - bottomHeight);
        animator.setDuration(100);
        animator.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {

            }

            @Override
            public void onAnimationEnd(Animator animation) {
                filterBarShown = true;
            }

            @Override
            public void onAnimationCancel(Animator animation) {
                filterBarShown = true;
            }

            @Override
            public void onAnimationRepeat(Animator animation) {

            }
        });
        animator.start();
    }

    //滤镜-----------end------------------

    private View bottomCover, topCover;

    /**
     * Grows the top and bottom covers from 0 to rectHeight/2 each over 300 ms, masking the preview
     * to a centred 3:4 area. The bottom cover stays pinned to the screen bottom through a top
     * margin of screenHeight - h; with rectHeight 480, each cover ends at 240 px.
     */
    private void applyRectRatio() {
        ValueAnimator bottomValueAnimator = ValueAnimator.ofInt(0, rectHeight / 2);
        bottomValueAnimator.setDuration(300);
        bottomValueAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator valueAnimator) {
                // The animated value is an Integer boxed as Object, so it is read back through its
                // string form.
                int h = Integer.parseInt(valueAnimator.getAnimatedValue().toString());
                RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, h);
                params.setMargins(0, screenHeight - h, 0, 0);
                bottomCover.setLayoutParams(params);
            }
        });

        ValueAnimator topValueAnimator = ValueAnimator.ofInt(0, rectHeight / 2);
        topValueAnimator.setDuration(300);
        topValueAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator valueAnimator) {
                int h = Integer.parseInt(valueAnimator.getAnimatedValue().toString());
                RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, h);
                topCover.setLayoutParams(params);
            }
        });
        bottomValueAnimator.start();
        topValueAnimator.start();
    }

    private void applySquareRatio() {
        // Starts from rectHeight/2, the height the rect mode ends at, and grows each cover to
        // squareHeight/2; on 1080x1920 that goes from 240 to 420.
        ValueAnimator bottomValueAnimator = ValueAnimator.ofInt(rectHeight / 2, squareHeight / 2);
        bottomValueAnimator.setDuration(300);
        bottomValueAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator valueAnimator) {
                int h = Integer.parseInt(valueAnimator.getAnimatedValue().toString());
                RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, h);
                params.setMargins(0, screenHeight - h, 0, 0);
                bottomCover.setLayoutParams(params);
            }
        });

        ValueAnimator topValueAnimator = ValueAnimator.ofInt(rectHeight / 2, squareHeight / 2);
        topValueAnimator.setDuration(300);
        topValueAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator valueAnimator) {
                int h = Integer.parseInt(valueAnimator.getAnimatedValue().toString());
                RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, h);
                topCover.setLayoutParams(params);
            }
        });
        bottomValueAnimator.start();
        topValueAnimator.start();
    }

    private void applyFullRatio() {
        // Shrinks both covers from rectHeight/2 down to 0, uncovering the whole preview.
        ValueAnimator bottomValueAnimator = ValueAnimator.ofInt(rectHeight / 2, 0);
        bottomValueAnimator.setDuration(300);
        bottomValueAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator valueAnimator) {
                int h = Integer.parseInt(valueAnimator.getAnimatedValue().toString());
                RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, h);
                params.setMargins(0, screenHeight - h, 0, 0);
                bottomCover.setLayoutParams(params);
            }
        });

        ValueAnimator topValueAnimator = ValueAnimator.ofInt(rectHeight / 2, 0);
        topValueAnimator.setDuration(300);
        topValueAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator valueAnimator) {
                int h = Integer.parseInt(valueAnimator.getAnimatedValue().toString());
                RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, h);
                params.setMargins(0, 0, 0, 0);
                topCover.setLayoutParams(params);
            }
        });
        bottomValueAnimator.start();
        topValueAnimator.start();
    }

    private ProgressBar savingProgress;
    private VerticalSeekBar verticalSeekBar;

    private void hideSeekBar() {
        // A bar set to GONE, when there is no exposure range, is skipped; otherwise true is passed
        // to VerticalSeekBar.show.
        if (verticalSeekBar.getVisibility() != View.GONE) {
            verticalSeekBar.show(true);
        }
    }

    private void setupSeekBar() {
        // A max of 0 is taken to mean no exposure control, so the bar is hidden. Otherwise the bar
        // spans max - min, so position p means exposure p - |min|; a range of -12..12 gives max
        // 24, with 12 as neutral.
        if (maxProgress != 0) {
            verticalSeekBar.setMax(maxProgress - minProgress);

            // The camera is only told when the stored position differs from neutral.
            if (currentProgress != Math.abs(minProgress)) {
                cameraController.setExposure(currentProgress - Math.abs(minProgress));
            }
            verticalSeekBar.setProgress(currentProgress);
            verticalSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
                @Override
                public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {

                }

                @Override
                public void onStartTrackingTouch(SeekBar seekBar) {

                }

                @Override
                public void onStopTrackingTouch(SeekBar seekBar) {

                }
            });
        } else {
            verticalSeekBar.setVisibility(View.GONE);
        }
    }

    /**
     * Enables the high and low buttons again, since the fade runnable disables them, and, unless
     * the row is GONE, shows it for 2 s.
     */
    private void enableLensBlurControls() {
        highText.setEnabled(true);
        lowText.setEnabled(true);
        if (lensBlurLayout.getVisibility() != View.GONE) {
            showLensBlurLayout(true);
        }
    }

    /**
     * Cancels any pending fade and shows the row fully opaque. With animated true, the fade is
     * queued for 2000 ms, so repeated calls keep pushing it back.
     */
    public void showLensBlurLayout(boolean animated) {
        lensBlurLayout.removeCallbacks(hideLensBlurRunnable);
        lensBlurLayout.clearAnimation();
        lensBlurLayout.setAlpha(1f);
        if (animated) {
            lensBlurLayout.postDelayed(hideLensBlurRunnable, 2000);
        }
    }

    @Override
    public void finish() {
        super.finish();
        overridePendingTransition(R.anim.in_from_left, R.anim.out_to_right);
    }

    /**
     * Does the same reset as showLensBlurLayout but queues the fade with no delay, so the row
     * starts fading on the next loop pass after a high or low choice.
     */
    public void revealLensBlur() {
        lensBlurLayout.removeCallbacks(hideLensBlurRunnable);
        lensBlurLayout.clearAnimation();
        lensBlurLayout.setAlpha(1f);
        lensBlurLayout.postDelayed(hideLensBlurRunnable, 0);
    }

    /**
     * Returns the indices 0-24 in shuffled order. The random button takes them from the front, so
     * each filter comes up once before any repeats, and the list is rebuilt when it is empty.
     */
    public List<Integer> createRandomOrder() {
        List<Integer> tempList = new ArrayList<>();
        for (int i = 0; i < 25; i++) {
            tempList.add(i);
        }
        Collections.shuffle(tempList);
        return tempList;
    }

    private LinearLayout lensBlurLayout;

    // 淡出镜头模糊选项并禁用
    private Runnable hideLensBlurRunnable = new Runnable() {
        @Override
        public void run() {
            // The fade uses a view Animation with fillAfter, so the view's alpha property stays at
            // 1 while the view looks transparent; showing it again requires clearAnimation, which
            // the show methods call.
            lensBlurLayout.clearAnimation();
            AlphaAnimation animation = new AlphaAnimation(1f, 0f);
            animation.setDuration(1000);
            animation.setFillAfter(true);
            lensBlurLayout.setAnimation(animation);
            animation.start();
            // The buttons are disabled while faded, so the invisible row takes no taps.
            highText.setEnabled(false);
            lowText.setEnabled(false);
        }
    };

    @Override
    public void onBackPressed() {
        // Back first closes an open filter bar; otherwise finish only runs from the exit ad's
        // callback.
        if (filterBarShown) {
            hideFilterBar();
        } else {
            AdController.getInstance().showExitAd(this, new Runnable() {
                @Override
                public void run() {
                    finish();
                }
            });
        }
    }

    private TextView highText;
    private TextView lowText;

    @Override
    public void onClick(View view) {
        int i = view.getId();
        if (i == R.id.iv_show_rate) {
            // RatioSwitcher chooses the next mode and calls exactly one of these callbacks; the
            // icon and cover animation follow that choice.
            RatioSwitcher.switchRatio(new RatioCallback() {
                @Override
                public void onSquare() {
                    rateButton.setImageResource(R.drawable.icon_rate_squre);
                    applySquareRatio();
                }

                @Override
                public void onRect() {
                    rateButton.setImageResource(R.drawable.icon_rate_rect);
                    applyRectRatio();
                }

                @Override
                public void onFull() {
                    rateButton.setImageResource(R.drawable.icon_rate_full);
                    applyFullRatio();
                }
            });
        } else if (i == R.id.switch_camera) {
            //切换镜头
            if (cameraController != null) {
                if (isFrontCamera) {//如果是前置摄像头
                    // -1 is replaced once by CameraIds.backId. If the controller reports that id
                    // missing, camera 0 is used instead.
                    if (rearCameraId == -1) {
                        rearCameraId = CameraIds.backId;
                    }
                    if (cameraController.hasCamera(rearCameraId)) {
                        cameraController.switchCamera(rearCameraId);
                    } else {
                        cameraController.switchCamera(0);
                    }

                    isFrontCamera = false;

                } else {
                    // The same pattern for the front camera, with camera 1 used when frontCameraId
                    // is not available.
                    if (frontCameraId == -1) {
                        frontCameraId = CameraIds.frontId;
                    }
                    if (cameraController.hasCamera(frontCameraId)) {
                        cameraController.switchCamera(frontCameraId);
                    } else {
                        cameraController.switchCamera(1);
                    }

                    isFrontCamera = true;
                }

                // The choice is saved so the next onCreate opens the same camera.
                SharedPreferences.Editor editor = prefs.edit();
                editor.putBoolean("isFront", isFrontCamera);
                editor.apply();

            }
            // Cameras differ in exposure range, so the range is read again and the bar is reset to
            // neutral for the new camera.
            maxProgress = cameraController.getMaxExposure();
            minProgress = cameraController.getMinExposure();
            currentProgress = Math.abs(minProgress);
            setupSeekBar();
            // The current filter is applied again to the new camera's preview.
            cameraController.updateFilter();

        } else if (i == R.id.iv_vignette) {
            // The toggle reads FilterConfig, not the vignetteOn field. Turning it on also shows a
            // hint that hides after 2000 ms.
            if (FilterConfig.isVignette()) {
                vignetteButton.setImageResource(R.drawable.icon_vignette);
                vignetteOn = false;
                if (cameraController != null) {
                    FilterConfig.setVignette(false);
                    cameraController.updateFilter();
                }
            } else {
                vignetteButton.setImageResource(R.drawable.icon_vignette_on);
                vignetteOn = true;
                if (cameraController != null) {
                    filterText.setVisibility(View.VISIBLE);
                    filterText.setText(getResources().getText(R.string.filter_vignette));
                    filterTextHandler.postDelayed(hideFilterTextRunnable, 2000);
                    FilterConfig.setVignette(true);
                    cameraController.updateFilter();
                }

            }
        } else if (i == R.id.iv_lens_blur) {
            // Turning lens blur on here only reveals the high and low row; the effect starts when
            // one of those is tapped.
            if (FilterConfig.isLensBlur()) {
                lensBlurButton.setImageResource(R.drawable.icon_lensblur);
                lensBlurOn = false;
                if (cameraController != null) {
                    FilterConfig.setLensBlur(false);
                    cameraController.updateFilter();
                }
                // Both labels go back to white so neither level looks selected.
                highText.setTextColor(Color.parseColor("#ffffff"));
                lowText.setTextColor(Color.parseColor("#ffffff"));
            } else {
                enableLensBlurControls();
            }
        } else if (i == R.id.iv_delay) {
            if (countDownHandler == null) {
                countDownHandler = new Handler();
            }
            // Each tap moves around a four-step cycle of 0, 2, 5 and 10 seconds. On the fifth tap
            // the count is 5, and 5 % 4 = 1 gives 2 s. The default case only comes up for a
            // negative count.
            delayClickCount++;
            switch (delayClickCount % 4) {
                case 0:
                    delayButton.setImageResource(R.drawable.icon_timer);
                    countDown = 0;
                    break;
                case 1:
                    delayButton.setImageResource(R.drawable.icon_timer2);
                    countDown = 2;
                    break;
                case 2:
                    delayButton.setImageResource(R.drawable.icon_timer5);
                    countDown = 5;
                    break;
                case 3:
                    delayButton.setImageResource(R.drawable.icon_timer10);
                    countDown = 10;
                    break;
                default:
                    countDown = 0;
                    break;
            }
            // countDownRunnable counts countDown down, so the chosen length is kept here and
            // copied back after each run.
            countDownDuration = countDown;
            timerEnabled = countDown > 0;

        } else if (i == R.id.high) {
            // High sets level 1 and low sets level 0; the orange label marks the level in use.
            filterText.setVisibility(View.VISIBLE);
            filterText.setText(getResources().getText(R.string.filter_lens));
            filterTextHandler.postDelayed(hideFilterTextRunnable, 2000);

            highText.setTextColor(Color.parseColor("#fa9c14"));
            lowText.setTextColor(Color.parseColor("#ffffff"));
            // The row starts fading right after the choice.
            revealLensBlur();
            lensBlurButton.setImageResource(R.drawable.icon_lensblur_on);
            lensBlurOn = true;
            if (cameraController != null) {
                FilterConfig.setLensBlur(true);
                FilterConfig.setLensBlurLevel(1);
                cameraController.updateFilter();
            }

        } else if (i == R.id.low) {
            filterText.setVisibility(View.VISIBLE);
            filterText.setText(getResources().getText(R.string.filter_lens));
            filterTextHandler.postDelayed(hideFilterTextRunnable, 2000);

            highText.setTextColor(Color.parseColor("#ffffff"));
            lowText.setTextColor(Color.parseColor("#fa9c14"));
            revealLensBlur();
            lensBlurButton.setImageResource(R.drawable.icon_lensblur_on);
            lensBlurOn = true;
            if (cameraController != null) {
                FilterConfig.setLensBlur(true);
                FilterConfig.setLensBlurLevel(0);
                cameraController.updateFilter();
            }

        } else if (i == R.id.btn_camera_album) {
            //进入相册
            hideFilterBar();

            // Opens whatever app handles the gallery category.
            Intent intent = new Intent(Intent.ACTION_MAIN);
            intent.addCategory(Intent.CATEGORY_APP_GALLERY);
            startActivity(intent);

        } else if (i == R.id.btn_appwall) {
            // 进入应用墙
            AppWall.open(CameraActivity.this);

        } else if (i == R.id.ivShutter) {
            //拍照
            hideFilterBar();

            // A tap during a countdown only shows a toast. With the timer on, the countdown
            // runnable shows the digits and captures at zero; otherwise the spinner shows and the
            // capture runs at once.
            if (!isCountingDown) {
                if (timerEnabled) {
                    countDownView.setVisibility(View.VISIBLE);
                    countDownHandler.post(countDownRunnable);
                } else {
                    savingProgress.setVisibility(View.VISIBLE);
                    takePicture();
                }
            } else {
                Toast.makeText(this, getResources().getText(R.string.count_down), Toast.LENGTH_SHORT).show();
            }

        } else if (i == R.id.btn_camera_filter) {
            if (!filterBarShown) {
                showFilterBar();
            } else {
                hideFilterBar();
            }
        } else if (i == R.id.iv_random_filter_btn) {
            hideFilterBar();
            // Rebuilt when used up. Reading index 0 and then removing it walks through the
            // shuffled list.
            if (randomOrder == null || (randomOrder.size() <= 0)) {
                randomOrder = createRandomOrder();
            }
            int n = randomOrder.get(0);
            Log.i("changle-random", n + "");
            selectFilter(n, true);
            randomOrder.remove(0);
        }
    }

    private void takePicture() {
        // A capture within 2 s of the previous accepted one is ignored without any message.
        if (cameraController != null && !isTooFrequent()) {
            lastClickTime = System.currentTimeMillis();
            Log.e("!", "点击 开始计时:" + lastClickTime);
            // filePath stays null when no file could be created and is passed on as null.
            final File photoFile = FileUtil.createPictureFile();

            String filePath = null;
            if (photoFile != null) {
                filePath = photoFile.getAbsolutePath();
            }

            cameraController.setPicturePath(filePath);
            // A final copy is needed for the anonymous callback to capture it.
            final String filePath2 = filePath;

            cameraController.takePicture(new CameraController.PictureCallback() {
                @Override
                public void onPictureTaken(Bitmap bitmap) {
                    // The bitmap goes through the static BitmapCache under the key "bitmap" rather
                    // than the Intent; ShowImgActivity receives only the path as an extra.
                    BitmapCache.put("bitmap", bitmap);
                    Intent intent = new Intent(CameraActivity.this, ShowImgActivity.class);
                    intent.putExtra("filePath", filePath2);
                    startActivity(intent);
                    CameraActivity.this.overridePendingTransition(R.anim.in_from_right, R.anim.out_to_left);//平移动画
                    savingProgress.setVisibility(View.GONE);

                }
            }, isFrontCamera);

        }
    }

    /**
     * One main-thread handler is shared by every hint hide post, so selectFilter can cancel a
     * pending hide before posting a new one.
     */
    private Handler filterTextHandler = new Handler();
    private Runnable hideFilterTextRunnable = new Runnable() {
        @Override
        public void run() {
            if (filterText != null) {
                filterText.setVisibility(View.GONE);
            }
        }
    };

    /**
     * Messages with what 888 carry an angle in degrees in arg1, which is snapped to a quarter
     * turn. The exact values 0, 45, 135, 225, 315 and 360 match no branch, so orientation keeps
     * its previous value: 100 gives 90, 320 gives 0, and 45 leaves it unchanged.
     */
    private Handler orientationHandler = new Handler() {
        @Override
        public void handleMessage(Message message) {
            switch (message.what) {
                case 888:
                    int o = message.arg1;
                    if (o > 45 && o < 135) {
                        //右向上
                        orientation = 90;
                    } else if (o > 135 && o < 225) {
                        //翻转
                        orientation = 180;
                    } else if (o > 225 && o < 315) {
                        //左向上
                        orientation = 270;
                    } else if ((o > 315 && o < 360) || (o > 0 && o < 45)) {
                        orientation = 0;
                    }
                    break;
                default:
                    break;
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        //判斷是否为平板
        DisplayMetrics dm = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(dm);
        // Physical size is pixels divided by dpi on each axis, and a diagonal under 6.5 inches
        // counts as small. For 1080x1920 at 420 dpi that is 2.57 by 4.57 inches, a diagonal of
        // about 5.2, so the phone layout is used.
        float widthInches = dm.widthPixels / dm.xdpi;
        float heightInches = dm.heightPixels / dm.ydpi;
        this.isSmallScreen = (Math.sqrt(Math.pow(widthInches, 2) + Math.pow(heightInches, 2)) < 6.5);


        if (isSmallScreen) {
            setContentView(R.layout.activity_camera);
        } else {
            setContentView(R.layout.activity_camera_xl);
        }

        // 初始化应用墙
        AppWall.init(getApplicationContext(), new AppWallConfig().setDebug(false).setStyle(0).setShowNotification(false));

        // The badge starts with the current count, and the observer registered below keeps it
        // updated.
        advNumView = findViewById(R.id.adv_num);
        advNumView.setText(AppWall.getCount(this));

        appWallCountObserver = new AppWallCountObserver(new AppWallCountObserver.OnCountChangedListener() {
            @Override
            public void onCountChanged(String num) {
                advNumView.setText(num + "");
            }
        });
        appWallCountObserver.register(this);

        overridePendingTransition(R.anim.in_from_right, R.anim.out_to_left);
        prefs = getSharedPreferences("front_rear", MODE_PRIVATE);
        // With no saved choice, the front camera is used.
        isFrontCamera = prefs.getBoolean("isFront", true);
        // Must come before initCamera, whose first updateFilter call reads this state.
        FilterConfig.init(this);
        initCamera();

        sensorManager = (SensorManager) getSystemService(SENSOR_SERVICE);
        // The accelerometer feeds orientationHandler at UI rate; the listener is removed in
        // onDestroy.
        orientationSensor = sensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER);
        orientationListener = new OrientationSensorListener(orientationHandler);
        sensorManager.registerListener(orientationListener, orientationSensor, SensorManager.SENSOR_DELAY_UI);

        // The first shuffle for the random filter button.
        randomOrder = createRandomOrder();

    }

    /**
     * Counts taps on the timer button; its value mod 4 picks the delay.
     */
    private int delayClickCount;
    private int countDown;//当前计时数
    private int countDownDuration;//定时长度
    private TextView countDownView;
    /**
     * True from the first countdown tick until the capture; while set, the shutter only shows a
     * toast.
     */
    private boolean isCountingDown;
    private boolean timerEnabled;
    private boolean isSmallScreen = false;//是否为手机
    private List<Integer> randomOrder;

    /**
     * Created on the first timer tap. The shutter only posts to it when timerEnabled is true,
     * which needs that tap first.
     */
    private Handler countDownHandler;
    /**
     * Ticks once a second: it shows countDown, decrements it and posts itself again. At 0 it hides
     * the digits, restores countDown from countDownDuration and captures. With 5 s it shows 5, 4,
     * 3, 2, 1 and captures on the sixth run, about 5 s after the first.
     */
    private Runnable countDownRunnable = new Runnable() {
        @Override
        public void run() {
            if (countDown > 0) {
                isCountingDown = true;
                countDownView.setText(String.valueOf(countDown));
                countDown--;
                countDownHandler.postDelayed(countDownRunnable, 1000);
            } else {
                countDownView.setVisibility(View.GONE);
                countDown = countDownDuration;
                takePicture();
                isCountingDown = false;
            }
        }
    };

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Tears down what onCreate and onResume set up: the badge observer, the sensor listener, a
        // pending beauty restore and the camera.
        appWallCountObserver.unregister(this);
        sensorManager.unregisterListener(orientationListener);
        uiHandler.removeCallbacks(beautyResetRunnable);
        if (cameraController != null) {
            cameraController.releaseCamera();
            cameraController.destroy();
        }

        if (filterTabs != null) {
            filterTabs.removeOnTabSelectedListener(tabSelectedListener);
        }

        // Filter type 1 is remembered as "isBeauty" so a later resume can apply it again; no other
        // filter type is kept.
        if (FilterConfig.getFilterType() == 1) {
            SharedPreferences.Editor editor = prefs.edit();
            editor.putBoolean("isBeauty", true);
            editor.apply();
        }

        // These are static and outlive the activity, so they are reset here and a new instance
        // starts with no effects, filter 0 and ratio mode 0.
        FilterConfig.setLensBlur(false);
        FilterConfig.setVignette(false);
        FilterConfig.setFilterType(0);
        RatioSwitcher.mode = 0;

        // Resets the timer to off, matching the plain timer icon.
        delayButton.setImageResource(R.drawable.icon_timer);
        countDown = 0;
        timerEnabled = false;

    }

    /**
     * Main-thread handler used only for the delayed beauty restore.
     */
    Handler uiHandler = new Handler();
    /**
     * This runs 2 s after each resume, unless the screen is destroyed first. It reselects tab 1
     * and filter 1 only when onDestroy left the "isBeauty" flag, then clears the flag so the
     * restore happens once.
     */
    Runnable beautyResetRunnable = new Runnable() {
        @Override
        public void run() {
            if (prefs.getBoolean("isBeauty", false)) {
                // Selecting tab 1 also runs tabSelectedListener when that tab was not already
                // selected, so selectFilter applies type 1 before setFilter runs here.
                filterTabs.getTabAt(1).select();
                FilterConfig.setFilter(CameraActivity.this, 1, false, false);
                cameraController.updateFilter();
                SharedPreferences.Editor editor = prefs.edit();
                editor.putBoolean("isBeauty", false);
                editor.apply();
            }
        }
    };

    @Override
    protected void onPause() {
        // The preview stops while the screen is paused and is started again in onResume.
        super.onPause();
        StatsAgent.onPause(this);
        if (cameraController != null) {
            cameraController.stopPreview();
        }
    }


    @Override
    protected void onStop() {
        super.onStop();
        // Any running countdown is cancelled and countDown is restored, so the next shutter tap
        // starts the full delay.
        countDownView.setVisibility(View.GONE);
        isCountingDown = false;
        countDown = countDownDuration;
        if (countDownHandler != null && countDownRunnable != null) {
            countDownHandler.removeCallbacks(countDownRunnable);
        }

        // A static copy of currentProgress is taken at each onStop.
        savedProgress = currentProgress;
    }

    public static int savedProgress;

    @Override
    protected void onResume() {
        super.onResume();

        // The app wall entry plays its animation on every resume.
        Animation anim = AnimationUtils.loadAnimation(this, R.anim.cl);
        appWallLayout.setAnimation(anim);
        anim.start();

        StatsAgent.onResume(this);
        if (cameraController != null) {
            // Resets the bar to the middle of the range; for -12..12 that is position 12, which is
            // exposure 0.
            currentProgress = (maxProgress - minProgress) / 2;
            cameraController.startPreview();
            setupSeekBar();
        }

        // Hides a spinner that a capture may have left visible before the screen went away.
        savingProgress.setVisibility(View.GONE);

        // Checks for a filter saved at the last destroy 2000 ms after resuming; onDestroy removes
        // it if still pending.
        uiHandler.postDelayed(beautyResetRunnable, 2000);
    }


    /**
     * Central path for changing filter. An optional hint replaces any pending hide, so the text
     * stays for a full 2 s. The matching tab is then selected, which for a newly selected tab runs
     * selectFilter again with no hint, so FilterConfig is set and updated once in each call. A
     * type with no tab skips the selection but still reaches FilterConfig.
     */
    private void selectFilter(int filterType, boolean showHint) {
        if (showHint) {
            filterTextHandler.removeCallbacks(hideFilterTextRunnable);
            String filterTypeText = getString(FilterList.getNameRes(filterType));
            filterText.setVisibility(View.VISIBLE);
            filterText.setText(filterTypeText);
            filterTextHandler.postDelayed(hideFilterTextRunnable, 2000);
        }
        if (filterTabs.getTabAt(filterType) != null) {
            filterTabs.getTabAt(filterType).select();
        }

        if (cameraController != null) {
            FilterConfig.setFilterType(filterType);
            cameraController.updateFilter();
        }
    }

}
