/*
 * Draws a circular percentage indicator. init gives two stroked paints the same width. setProgress
 * clamps the stored percent and requests a redraw. onDraw fits the largest centred square inside
 * the padding, then draws the full track ring and, over it, the progress arc starting at the top.
 */
package com.elvatec.chatfind.ui.views;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.support.v4.content.ContextCompat;
import android.util.AttributeSet;
import android.view.View;

import com.elvatec.chatfind.R;

/**
 * Round progress indicator: a faint ring with an arc drawn clockwise from the top, from 0 to 100
 * percent.
 */
public class CircleProgressBar extends View {

    /**
     * Full-circle value; the sweep angle is 360 * progress / MAX degrees.
     */
    private static final int MAX = 100;

    private int progress = 0;
    private final Paint trackPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint progressPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF arcBounds = new RectF();

    public CircleProgressBar(Context context) {
        super(context);
        init(context);
    }

    public CircleProgressBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public CircleProgressBar(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    private void init(Context context) {
        // 4 dp in pixels; at density 2 the stroke is 8 px wide.
        float strokeWidth = 4 * context.getResources().getDisplayMetrics().density;

        trackPaint.setStyle(Paint.Style.STROKE);
        trackPaint.setStrokeWidth(strokeWidth);
        trackPaint.setColor(ContextCompat.getColor(context, R.color.silver_chalice_1));

        progressPaint.setStyle(Paint.Style.STROKE);
        progressPaint.setStrokeWidth(strokeWidth);
        // Only the arc gets round caps, since the track is a closed oval with no ends.
        progressPaint.setStrokeCap(Paint.Cap.ROUND);
        progressPaint.setColor(ContextCompat.getColor(context, R.color.white));
    }

    /**
     * Sets the progress in percent; values outside 0..100 are clamped.
     */
    public void setProgress(int progress) {
        // Out-of-range input is clamped, for example 150 becomes 100 and -5 becomes 0.
        this.progress = Math.max(0, Math.min(MAX, progress));
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        // A stroke is centred on its path, so pulling the bounds in by half its width keeps the
        // ring inside the square.
        float inset = progressPaint.getStrokeWidth() / 2;
        // The smaller content side keeps the ring a circle; with 200x100 content, size is 100 and
        // left is shifted by 50 to centre it.
        float size = Math.min(getWidth() - getPaddingLeft() - getPaddingRight(),
                getHeight() - getPaddingTop() - getPaddingBottom());
        float left = getPaddingLeft() + (getWidth() - getPaddingLeft() - getPaddingRight() - size) / 2;
        float top = getPaddingTop() + (getHeight() - getPaddingTop() - getPaddingBottom() - size) / 2;
        arcBounds.set(left + inset, top + inset, left + size - inset, top + size - inset);

        canvas.drawOval(arcBounds, trackPaint);
        // -90 degrees is twelve o'clock and positive sweeps go clockwise; progress 25 gives 360f *
        // 25 / 100 = 90 degrees, a quarter ring.
        canvas.drawArc(arcBounds, -90, 360f * progress / MAX, false, progressPaint);
    }
}
