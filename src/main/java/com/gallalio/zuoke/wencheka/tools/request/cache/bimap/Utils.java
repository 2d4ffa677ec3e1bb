/*
 * Resolves the directory for a named disk cache, preferring external storage.
 */
package com.gallalio.zuoke.wencheka.tools.request.cache.bimap;

import android.content.Context;
import android.os.Environment;

import java.io.File;

public class Utils {

    /**
     * <external cache dir>/uniqueName when storage is mounted, else <internal cache dir>/uniqueName.
     */
    public static File getDiskCacheDir(Context context, String uniqueName) {
        // getExternalCacheDir can still return null while storage reports mounted; the internal
        // cache dir then applies.
        File external = Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())
                ? context.getExternalCacheDir() : null;
        File base = external != null ? external : context.getCacheDir();
        return new File(base, uniqueName);
    }
}
