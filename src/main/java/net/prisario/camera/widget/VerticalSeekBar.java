/*
 * Turns a standard SeekBar a quarter turn by swapping width and height when sizing and measuring
 * and by rotating the canvas, and maps touches to progress itself; show and a delayed runnable
 * fade the bar after use.
 */
package net.prisario.camera.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.animation.AlphaAnimation;
import android.widget.SeekBar;

/**
 * A SeekBar drawn and touched vertically, 0 at the bottom.
 */
public class VerticalSeekBar extends SeekBar {

    public VerticalSeekBar(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        // SeekBar lays its track along the width, so the swapped sizes make it run along the
        // view's height.
        super.onSizeChanged(h, w, oldh, oldw);
    }

    @Override
    protected synchronized void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(heightMeasureSpec, widthMeasureSpec);
        setMeasuredDimension(getMeasuredHeight(), getMeasuredWidth());
    }

    @Override
    protected synchronized void onDraw(Canvas canvas) {
        canvas.rotate(-90);
        // After rotating by -90 the drawing would sit above the view; translating by -height
        // brings it back, with progress 0 at the bottom.
        canvas.translate(-getHeight(), 0);
        super.onDraw(canvas);
    }

    @Override
    public synchronized void setProgress(int progress) {
        super.setProgress(progress);
        // The thumb is placed for the turned size.
        onSizeChanged(getWidth(), getHeight(), 0, 0);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (!isEnabled()) {
            return false;
        }
        if (event.getAction() != MotionEvent.ACTION_CANCEL) {
            // The top gives max and the bottom 0: with max 12, height 300 and y 100, progress is
            // 12 - 4 = 8; SeekBar clamps values beyond the ends, and every event but a cancel is
            // consumed.
            setProgress(getMax() - (int) (getMax() * event.getY() / getHeight()));
        }
        return true;
    }

    private final Runnable hideRunnable = new Runnable() {
        @Override
        public void run() {
            AlphaAnimation animation = new AlphaAnimation(1f, 0f);
            animation.setDuration(1000);
            // fillAfter keeps the bar transparent after the one-second fade, until show clears the
            // animation.
            animation.setFillAfter(true);
            startAnimation(animation);
        }
    };

    /**
     * Shows the bar at full opacity; when animated, it fades out 2 s later.
     */
    public void show(boolean animated) {
        removeCallbacks(hideRunnable);
        clearAnimation();
        setAlpha(1f);
        if (animated) {
            postDelayed(hideRunnable, 2000);
        }
    }
}
