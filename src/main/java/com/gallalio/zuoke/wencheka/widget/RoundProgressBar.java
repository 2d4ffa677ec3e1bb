/*
 * Draws a full grey ring with a coloured arc on top. The arc starts at the top and sweeps
 * progress/max of 360 degrees clockwise. The setters and onDraw are synchronized on the view, so a
 * draw never sees a half-applied update, and each setter calls invalidate to request a redraw.
 */
package com.gallalio.zuoke.wencheka.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

/**
 * Ring that fills clockwise from the top as progress approaches max.
 */
public class RoundProgressBar extends View {

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF oval = new RectF();
    /**
     * Defaults to 100, so progress reads as a percentage until setMax is called.
     */
    private long max = 100;
    private long progress;

    public RoundProgressBar(Context context) {
        this(context, null);
    }

    public RoundProgressBar(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public RoundProgressBar(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        paint.setStyle(Paint.Style.STROKE);
        // The stroke is 4dp wide, converted to pixels by the display density.
        paint.setStrokeWidth(4 * getResources().getDisplayMetrics().density);
    }

    public synchronized void setMax(long max) {
        this.max = max;
        invalidate();
    }

    public synchronized void setProgress(long progress) {
        // Capped at the max in force when it is set.
        this.progress = Math.min(progress, max);
        invalidate();
    }

    @Override
    protected synchronized void onDraw(Canvas canvas) {
        float half = paint.getStrokeWidth() / 2;
        // The oval is inset by half the stroke so the ring's outer edge is not cut off at the view
        // bounds.
        oval.set(half, half, getWidth() - half, getHeight() - half);
        paint.setColor(Color.LTGRAY);
        canvas.drawArc(oval, 0, 360, false, paint);
        paint.setColor(Color.parseColor("#2e7d32"));
        // An angle of -90 is the top. For example, progress 25 of max 100 sweeps 90 degrees, to
        // the right-hand side. A max of zero or less draws no arc.
        canvas.drawArc(oval, -90, max > 0 ? 360f * progress / max : 0, false, paint);
    }
}
