/*
 * Draws RANGE_COUNT stops evenly along a line, with an orange knob on one of them, and maps each
 * touch to the nearest stop. While a finger is down the knob follows touchIndex. On lift that stop
 * becomes currentIndex, and the listener hears it only if it differs from the old one.
 * setInitialIndex sets currentIndex without calling the listener, and while sliding is disabled
 * touches are not consumed.
 */
package com.iflytek.mea.vbgvideo.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

/**
 * A slider with a row of stops; 0 is the first. Touching or dragging to a stop and lifting the
 * finger selects it and reports it, when it changed and sliding is enabled. The compress dialogs
 * use four stops: the source and three smaller sizes.
 */
public class RangeSliderView extends View {

    public interface OnSlideListener {
        void onSlide(int index);
    }

    private static final int RANGE_COUNT = 4;
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final int selectedColor = Color.parseColor("#ff9144");
    private final int stopColor = Color.parseColor("#cccccc");
    private OnSlideListener slideListener;
    private boolean enableSlide = true;
    private int currentIndex;
    private int touchIndex = -1;

    public RangeSliderView(Context context) {
        super(context);
    }

    public RangeSliderView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setOnSlideListener(OnSlideListener listener) {
        this.slideListener = listener;
    }

    public void setEnableSlide(boolean enable) {
        this.enableSlide = enable;
    }

    /** Selects a stop without reporting it. */
    public void setInitialIndex(int index) {
        // Clamps to 0..RANGE_COUNT-1, so 7 becomes 3 and -2 becomes 0.
        currentIndex = Math.max(0, Math.min(RANGE_COUNT - 1, index));
        invalidate();
    }

    private float radius() {
        // The knob radius is a quarter of the view height, so the knob spans half of it.
        return getHeight() / 4f;
    }

    private float stopX(int index) {
        // The end stops are inset from the padding by one knob diameter. At width 300, height 40
        // and no padding, the radius is 10 and the stops sit at 20, about 106.7, about 193.3 and
        // 280.
        float start = getPaddingLeft() + radius() * 2;
        float end = getWidth() - getPaddingRight() - radius() * 2;
        return start + (end - start) * index / (RANGE_COUNT - 1);
    }

    private int nearestIndex(float x) {
        int nearest = 0;
        for (int i = 1; i < RANGE_COUNT; i++) {
            // Strict less-than keeps the lower index on a tie, so a touch exactly between stops 1
            // and 2 picks 1.
            if (Math.abs(x - stopX(i)) < Math.abs(x - stopX(nearest))) {
                nearest = i;
            }
        }
        return nearest;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (!enableSlide) {
            // Returning false leaves the gesture unconsumed, so other views can take it.
            return false;
        }
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
            case MotionEvent.ACTION_MOVE:
                touchIndex = nearestIndex(event.getX());
                invalidate();
                return true;
            case MotionEvent.ACTION_UP:
                int index = nearestIndex(event.getX());
                // Clearing touchIndex makes onDraw show currentIndex again.
                touchIndex = -1;
                if (index != currentIndex) {
                    currentIndex = index;
                    if (slideListener != null) {
                        slideListener.onSlide(index);
                    }
                }
                invalidate();
                return true;
            default:
                // Any other action, such as a cancel, drops the touch preview and keeps the old
                // selection.
                touchIndex = -1;
                invalidate();
                return true;
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float y = getHeight() / 2f;
        paint.setColor(stopColor);
        // The stroke width only affects the line, because the circles are drawn filled.
        paint.setStrokeWidth(radius() / 3);
        canvas.drawLine(stopX(0), y, stopX(RANGE_COUNT - 1), y, paint);
        for (int i = 0; i < RANGE_COUNT; i++) {
            canvas.drawCircle(stopX(i), y, radius() / 2, paint);
        }
        int shown = touchIndex >= 0 ? touchIndex : currentIndex;
        paint.setColor(selectedColor);
        canvas.drawCircle(stopX(shown), y, radius(), paint);
    }
}
