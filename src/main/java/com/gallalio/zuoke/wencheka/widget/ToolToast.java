package com.gallalio.zuoke.wencheka.widget;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.widget.Toast;

/**
 * A text toast that disappears after the given milliseconds (callers show it at once);
 * Toast.LENGTH_SHORT/LENGTH_LONG keep their usual length.
 */
public class ToolToast {

    public static Toast buildToast(Context context, String text, int duration) {
        final Toast toast = Toast.makeText(context.getApplicationContext(), text,
                duration > 2000 || duration == Toast.LENGTH_LONG ? Toast.LENGTH_LONG : Toast.LENGTH_SHORT);
        if (duration > Toast.LENGTH_LONG) {
            new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
                @Override
                public void run() {
                    toast.cancel();
                }
            }, duration);
        }
        return toast;
    }
}
