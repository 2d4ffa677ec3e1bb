/*
 * A two-state switch drawn from one boolean: a pill-shaped track and a round knob. Any touch that
 * ends with ACTION_UP goes through performClick, which flips the state, redraws and then tells the
 * SlideListener. setState changes the state and redraws without telling the listener. The default
 * size is 52x30dp.
 */
package com.gallalio.zuoke.wencheka.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

/**
 * On/off switch: a tap flips it and tells the listener (open when switched on, close when off).
 */
public class SlideSwitch extends View {

    /**
     * The listener gets open after a switch to on and close after a switch to off.
     */
    public interface SlideListener {
        void open();

        void close();
    }

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF rect = new RectF();
    /**
     * False means off, which is the starting state.
     */
    private boolean state;
    private SlideListener listener;

    public SlideSwitch(Context context) {
        this(context, null);
    }

    public SlideSwitch(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Being clickable lets performClick and accessibility clicks work alongside the touch
        // path.
        setClickable(true);
    }

    /**
     * Sets the state without calling the listener.
     */
    public void setState(boolean state) {
        this.state = state;
        invalidate();
    }

    public void setSlideListener(SlideListener listener) {
        this.listener = listener;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        float d = getResources().getDisplayMetrics().density;
        // resolveSize uses the wanted size unless the parent's spec limits it. At density 2 the
        // switch asks for 104x60 pixels.
        setMeasuredDimension(resolveSize((int) (52 * d), widthMeasureSpec), resolveSize((int) (30 * d), heightMeasureSpec));
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // The position of the lifting finger is not checked. Returning true for every event keeps
        // the whole gesture coming to this view.
        if (event.getAction() == MotionEvent.ACTION_UP) {
            performClick();
        }
        return true;
    }

    @Override
    public boolean performClick() {
        // super.performClick runs any OnClickListener and sends the accessibility click event
        // before the state changes.
        super.performClick();
        state = !state;
        invalidate();
        // With no listener set, a tap still flips and redraws the switch.
        if (listener != null) {
            if (state) {
                listener.open();
            } else {
                listener.close();
            }
        }
        return true;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float h = getHeight();
        rect.set(0, 0, getWidth(), h);
        paint.setColor(state ? Color.parseColor("#4caf50") : Color.LTGRAY);
        // A corner radius of half the height rounds both ends fully.
        canvas.drawRoundRect(rect, h / 2, h / 2, paint);
        paint.setColor(Color.WHITE);
        // The knob sits 2dp inside the track. Its centre is h/2 from the left edge when off and
        // h/2 from the right edge when on.
        float r = h / 2 - 2 * getResources().getDisplayMetrics().density;
        canvas.drawCircle(state ? getWidth() - h / 2 : h / 2, h / 2, r, paint);
    }
}
