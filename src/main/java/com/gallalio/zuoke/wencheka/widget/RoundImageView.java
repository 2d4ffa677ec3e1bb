/*
 * Shows an image as a circle in two ways. onDraw clips the normal ImageView drawing to the largest
 * circle centred in the view. The static getCroppedRoundBitmap instead builds a new round bitmap
 * that any view can show.
 */
package com.gallalio.zuoke.wencheka.widget;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Shader;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * ImageView drawn inside a circle.
 */
public class RoundImageView extends ImageView {

    /**
     * Reused across draws so no path is allocated per frame. It is rebuilt on every draw because
     * the view's size can change.
     */
    private final Path clip = new Path();

    public RoundImageView(Context context) {
        super(context);
    }

    public RoundImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public RoundImageView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        clip.reset();
        // The radius is half the shorter side. For example, a 200x120 view gets a circle of radius
        // 60 centred at (100, 60).
        clip.addCircle(getWidth() / 2f, getHeight() / 2f, Math.min(getWidth(), getHeight()) / 2f, Path.Direction.CW);
        // save and restore keep the clip limited to super.onDraw, so later drawing on the same
        // canvas is not clipped.
        canvas.save();
        canvas.clipPath(clip);
        super.onDraw(canvas);
        canvas.restore();
    }

    /**
     * The centre square of bmp, scaled to 2*radius and cut to a circle.
     */
    public static Bitmap getCroppedRoundBitmap(Bitmap bmp, int radius) {
        int side = Math.min(bmp.getWidth(), bmp.getHeight());
        // The centre square is taken. For example, a 300x200 bitmap gives side 200, an x offset of
        // 50 and a y offset of 0.
        Bitmap square = Bitmap.createBitmap(bmp, (bmp.getWidth() - side) / 2, (bmp.getHeight() - side) / 2, side, side);
        Bitmap scaled = Bitmap.createScaledBitmap(square, radius * 2, radius * 2, true);
        Bitmap out = Bitmap.createBitmap(radius * 2, radius * 2, Bitmap.Config.ARGB_8888);
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setShader(new BitmapShader(scaled, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP));
        // A circle of radius r at (r, r) exactly fills the 2r square. The ARGB_8888 corners
        // outside it stay transparent.
        new Canvas(out).drawCircle(radius, radius, radius, paint);
        return out;
    }
}
