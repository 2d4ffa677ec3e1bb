/*
 * Singleton that init installs as the process-wide default uncaught exception handler. On a crash,
 * saveCrashInfo writes the device model, SDK level, thread name and stack trace as UTF-8 to a file
 * named by the current millis in a tmp directory under the cache path. The handler that was
 * installed before init then receives the same exception.
 */
package com.gallalio.zuoke.wencheka.tools.request;

import android.content.Context;
import android.os.Build;
import android.util.Log;

import com.gallalio.zuoke.wencheka.base.FileOperation;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.PrintWriter;
import java.io.StringWriter;

/**
 * Writes an uncaught exception to <cache>/tmp/<millis> (uploaded later by AppStart.FeedBackError),
 * then hands it on to the previous default handler.
 */
public class CrashHandler implements Thread.UncaughtExceptionHandler {
    private static final CrashHandler INSTANCE = new CrashHandler();
    /**
     * The default handler found by init; null if there was none, in which case nothing runs after
     * saving.
     */
    private Thread.UncaughtExceptionHandler mDefaultHandler;
    /**
     * Set by init; saveCrashInfo needs it to find the cache path.
     */
    private Context mContext;

    private CrashHandler() {
    }

    public static CrashHandler getInstance() {
        return INSTANCE;
    }

    public void init(Context context) {
        mContext = context;
        Thread.UncaughtExceptionHandler current = Thread.getDefaultUncaughtExceptionHandler();
        // Without this check, a second init would store this object as its own previous handler,
        // and uncaughtException would call itself forever.
        if (current != this) {
            mDefaultHandler = current;
            Thread.setDefaultUncaughtExceptionHandler(this);
        }
    }

    @Override
    public void uncaughtException(Thread thread, Throwable ex) {
        try {
            saveCrashInfo(thread, ex);
        } catch (RuntimeException e) {
            Log.e("CrashHandler", e.toString());
        }
        if (mDefaultHandler != null) {
            mDefaultHandler.uncaughtException(thread, ex);
        }
    }

    private void saveCrashInfo(Thread thread, Throwable ex) {
        StringWriter trace = new StringWriter();
        ex.printStackTrace(new PrintWriter(trace));
        String info = "model = " + Build.MODEL + ", \nsdk = " + Build.VERSION.SDK_INT
                + ", \nthread = " + thread.getName() + ", \ncrash = " + trace;
        File dir = new File(FileOperation.getCachePath(mContext), "tmp");
        // The result is ignored; if the directory cannot be made, opening the file throws an
        // IOException that is logged below.
        dir.mkdirs();
        FileOutputStream fos = null;
        try {
            // Two crashes in the same millisecond would write to the same file name, and the
            // second would overwrite the first.
            fos = new FileOutputStream(new File(dir, String.valueOf(System.currentTimeMillis())));
            fos.write(info.getBytes("utf-8"));
        } catch (IOException e) {
            Log.e("CrashHandler", "an error occured while writing file...", e);
        } finally {
            if (fos != null) {
                try {
                    fos.close();
                } catch (IOException ignore) {
                }
            }
        }
    }
}
