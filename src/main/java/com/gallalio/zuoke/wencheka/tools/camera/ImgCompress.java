package com.gallalio.zuoke.wencheka.tools.camera;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;

import com.gallalio.zuoke.wencheka.base.Encrypt;
import com.gallalio.zuoke.wencheka.tools.request.cache.LruDIskCache;
import com.gallalio.zuoke.wencheka.tools.util.DisplayUtil;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * Picture sizing for the answer editor and picture compression for upload.
 */
public class ImgCompress {

    private final Context context;

    public ImgCompress(Context context) {
        this.context = context;
    }

    public ImgCompress(Context context, LruDIskCache cache) {
        this(context);
    }

    /**
     * Width available for a picture inside the editor.
     */
    private int maxWidth() {
        return context.getResources().getDisplayMetrics().widthPixels - DisplayUtil.dip2px(context, 32);
    }

    /**
     * The bitmap as a drawable no wider than the editor, or null without a bitmap.
     */
    public BitmapDrawable compositeImages(Bitmap bitmap) {
        if (bitmap == null)
            return null;
        int width = Math.min(bitmap.getWidth(), maxWidth());
        int height = bitmap.getWidth() == 0 ? 0 : bitmap.getHeight() * width / bitmap.getWidth();
        BitmapDrawable drawable = new BitmapDrawable(context.getResources(), bitmap);
        drawable.setBounds(0, 0, width, height);
        return drawable;
    }

    /**
     * A grey placeholder of the editor's width whose width/height is ratio.
     */
    public BitmapDrawable compositeImages(float ratio) {
        Bitmap bitmap = Bitmap.createBitmap(1, 1, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(Color.LTGRAY);
        BitmapDrawable drawable = new BitmapDrawable(context.getResources(), bitmap);
        int width = maxWidth();
        drawable.setBounds(0, 0, width, (int) (width / (ratio > 0 ? ratio : 1f)));
        return drawable;
    }

    /**
     * src itself when it fits in maxSize bytes, otherwise a JPEG copy in the cache directory,
     * re-encoded with lower quality and then smaller size until it fits.
     */
    public File getImgSize(File src, int maxSize) throws IOException {
        if (maxSize <= 0 || src.length() <= maxSize)
            return src;
        Bitmap bitmap = BitmapFactory.decodeFile(src.getPath());
        if (bitmap == null)
            throw new IOException("cannot decode " + src);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        int quality = 90;
        bitmap.compress(Bitmap.CompressFormat.JPEG, quality, out);
        while (out.size() > maxSize && (quality > 30 || bitmap.getWidth() > 64)) {
            if (quality > 30) {
                quality -= 10;
            } else {
                bitmap = Bitmap.createScaledBitmap(bitmap, bitmap.getWidth() * 4 / 5,
                        Math.max(1, bitmap.getHeight() * 4 / 5), true);
            }
            out.reset();
            bitmap.compress(Bitmap.CompressFormat.JPEG, quality, out);
        }
        File dir = new File(context.getCacheDir(), "compress");
        if (!dir.exists() && !dir.mkdirs())
            throw new IOException("cannot create " + dir);
        File file = new File(dir, Encrypt.MD5(src.getPath()) + ".jpg");
        FileOutputStream fos = new FileOutputStream(file);
        try {
            out.writeTo(fos);
        } finally {
            fos.close();
        }
        return file;
    }
}
