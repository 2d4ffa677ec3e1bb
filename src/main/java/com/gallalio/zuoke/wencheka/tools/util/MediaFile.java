package com.gallalio.zuoke.wencheka.tools.util;

import android.graphics.Bitmap;
import android.media.ThumbnailUtils;

import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

/**
 * MIME type from the file extension, and video thumbnails.
 */
public class MediaFile {

    private static final Map<String, String> types = new HashMap<String, String>();

    static {
        String[] pairs = {"jpg", "image/jpeg", "jpeg", "image/jpeg", "png", "image/png", "gif", "image/gif",
                "bmp", "image/bmp", "webp", "image/webp", "mp4", "video/mp4", "3gp", "video/3gpp",
                "3gpp", "video/3gpp", "mov", "video/quicktime", "avi", "video/x-msvideo", "mkv", "video/x-matroska",
                "webm", "video/webm", "flv", "video/x-flv", "wmv", "video/x-ms-wmv", "m4v", "video/x-m4v",
                "ts", "video/mp2t"};
        for (int i = 0; i < pairs.length; i += 2)
            types.put(pairs[i], pairs[i + 1]);
    }

    /**
     * The MIME type, or "" when the extension is unknown.
     */
    public static String getMimeType(String path) {
        String type = types.get(path.substring(path.lastIndexOf('.') + 1).toLowerCase(Locale.US));
        return type == null ? "" : type;
    }

    /**
     * A frame of the video scaled to width x height, or null when none can be read.
     */
    public static Bitmap getVideoThumbnail(String path, int width, int height, int kind) {
        Bitmap bitmap = ThumbnailUtils.createVideoThumbnail(path, kind);
        return bitmap == null ? null
                : ThumbnailUtils.extractThumbnail(bitmap, width, height, ThumbnailUtils.OPTIONS_RECYCLE_INPUT);
    }
}
