/*
 * Reports memory figures from a single ActivityManager snapshot taken at construction, plus the
 * total from /proc/meminfo. The snapshot is not refreshed, so callers build a new instance to get
 * fresh values.
 */
package com.gallalio.zuoke.wencheka.api;

import android.app.ActivityManager;
import android.content.Context;

import java.io.BufferedReader;
import java.io.FileReader;
import java.io.IOException;

public class ReadSystemMemory {
    private ActivityManager.MemoryInfo info;
    private Context context;

    public ReadSystemMemory(Context context) {
        this.context = context;
        ActivityManager activityManager = (ActivityManager) context
                .getSystemService(Context.ACTIVITY_SERVICE);
        info = new ActivityManager.MemoryInfo();
        activityManager.getMemoryInfo(info);
    }

    /**
     * Converts availMem bytes to MiB, then divides by 8: 2048 MiB free gives 256.
     */
    protected int getAvailMemory() {
        int availMemory = (int)(info.availMem >> 20);
        return availMemory >> 3;
    }

    protected boolean isLowMemory() {
        return info.lowMemory;
    }

    protected int getTotalMemory() {
        String path = "/proc/meminfo";
        long totalBytes = 0;
        try {
            FileReader fileReader = new FileReader(path);
            BufferedReader bufferedReader = new BufferedReader(fileReader, 8192);
            String str = bufferedReader.readLine(); // 读取meminfo第一行，系统总内存大小
            String[] fields = str.split("\\s+");
            totalBytes = Long.valueOf(fields[1]).longValue() << 10; // 获得系统总内存，单位是KB,乘以1024转换为Byte
            bufferedReader.close();
        } catch (IOException e) {

        }
        // Converts bytes to MiB; the result stays 0 when the file cannot be read.
        return (int)(totalBytes >> 20);
    }
}
