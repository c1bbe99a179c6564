/*
 * Draws a full background ring, then an arc in the progress colour that starts at the top and runs
 * clockwise through currentCount/maxCount of the circle, with the truncated percentage centred
 * inside. Each setter stores its value and invalidates, so the next onDraw uses it.
 */
package com.iflytek.mea.vbgvideo.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

/**
 * A ring that fills clockwise from the top as currentCount goes from 0 to maxCount, with the
 * percentage in its middle.
 */
public class RoundProgressView extends View {
    private final Paint ringPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF oval = new RectF();
    private int backGroundColor = Color.LTGRAY;
    private int progressColor = Color.parseColor("#ff9144");
    private float maxCount = 100;
    private float currentCount;

    public RoundProgressView(Context context) {
        super(context);
    }

    public RoundProgressView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setBackGroundColor(int color) {
        backGroundColor = color;
        invalidate();
    }

    public void setProgressColor(int color) {
        progressColor = color;
        invalidate();
    }

    public void setMaxCount(float maxCount) {
        this.maxCount = maxCount;
        invalidate();
    }

    public void setCurrentCount(float currentCount) {
        // Clamps into 0..maxCount, so 130 with a max of 100 becomes 100.
        this.currentCount = Math.max(0, Math.min(currentCount, maxCount));
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float stroke = Math.min(getWidth(), getHeight()) / 10f;
        // Taking off half the stroke keeps the ring inside the view: a 200x200 view gives stroke
        // 20, radius 90 and an oval from 10 to 190.
        float radius = Math.min(getWidth(), getHeight()) / 2f - stroke / 2;
        oval.set(getWidth() / 2f - radius, getHeight() / 2f - radius, getWidth() / 2f + radius, getHeight() / 2f + radius);
        ringPaint.setStyle(Paint.Style.STROKE);
        ringPaint.setStrokeWidth(stroke);
        ringPaint.setColor(backGroundColor);
        canvas.drawOval(oval, ringPaint);
        ringPaint.setColor(progressColor);
        // A zero or negative maxCount draws an empty ring and 0%.
        float fraction = maxCount > 0 ? currentCount / maxCount : 0;
        // -90 degrees is the top, and a positive sweep goes clockwise.
        canvas.drawArc(oval, -90, 360 * fraction, false, ringPaint);
        textPaint.setColor(progressColor);
        textPaint.setTextSize(radius / 2);
        textPaint.setTextAlign(Paint.Align.CENTER);
        // The int cast truncates, so a fraction of 0.999 shows 99%. Moving the baseline by half of
        // descent plus ascent centres the text vertically.
        canvas.drawText((int) (fraction * 100) + "%", getWidth() / 2f,
                getHeight() / 2f - (textPaint.descent() + textPaint.ascent()) / 2, textPaint);
    }
}
