/*
 * Runs queued Runnables on a fixed-size executor fed by one background polling thread. Every 20 ms
 * that thread submits at most one task, taking high-priority work before low-priority. Submission
 * also waits while the cached memory figures fall below a threshold derived from total memory.
 * Queues, executor, thread and settings are static, so the first construction creates the executor
 * and thread, and later ones only change counts. About every 5 seconds, with a network and a
 * cookie present, the same loop publishes foreground/background status through PushService.
 */
package com.gallalio.zuoke.wencheka.api;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Build;
import android.preference.PreferenceManager;
import android.util.Log;

import com.gallalio.zuoke.wencheka.base.PhoneNet;
import com.gallalio.zuoke.wencheka.tools.mqtt.PushService;
import com.gallalio.zuoke.wencheka.tools.request.VolleyQueueCookie;
import com.gallalio.zuoke.wencheka.tools.util.Util;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.concurrent.LinkedBlockingQueue;

public class ThreadPool {
    /**
     * Also serves as the cap on tracked futures; the executor itself gets one thread fewer.
     */
    private static int worker_num = Runtime.getRuntime().availableProcessors() * 2;
    private Context context;
    private static int threadPoolNum;
    private static BlockingQueue<Runnable> lowPriorityTaskQueue = new LinkedBlockingQueue<Runnable>();
    private static BlockingQueue<Runnable> highPriorityTaskQueue = new LinkedBlockingQueue<Runnable>();
    /**
     * Touched only by the polling thread; finished entries are pruned before each submission.
     */
    private static List<Future> futures = new ArrayList<Future>();
    private static ExecutorService limitedTaskExecutor = null;
    private static Thread thread = null;
    private static long lowPriorityUpdateTime = 0;
    private static long highPriorityUpdateTime = 0;
    private static long userStatusTime = 0;
    private static int pollInterval = 20;
    private static ReadSystemMemory readSystemMemory = null;
    /**
     * Threshold compared with ReadSystemMemory.getAvailMemory; both are in units of 8 MiB.
     */
    private static int availMemory = 4;

    public ThreadPool(Context context) {
        this(context,0);
    }

    public ThreadPool(Context context, int workerNum) {
        this.context = context;
        if (workerNum <= 0) {
            setWorkerNum();
        }else {
            worker_num = workerNum;
        }
        if(readSystemMemory == null) {
            readSystemMemory = new ReadSystemMemory(context);
            // A tenth of total memory in 8 MiB units. With 4096 MiB total, 512 * 0.1 gives 51, so
            // tasks are submitted only while at least 416 MiB is free.
            availMemory = (int)((readSystemMemory.getTotalMemory() >> 3)*0.1);
        }
        // A later construction changes this count and worker_num, but an executor already created
        // keeps its thread count.
        threadPoolNum = worker_num - 1;
        if (threadPoolNum <= 0) {
            threadPoolNum = 1;
        }
        if (limitedTaskExecutor == null) {
            limitedTaskExecutor = Executors.newFixedThreadPool(threadPoolNum);
        }
        if (thread == null) {
            thread = new Thread(new WokerThread());
            thread.start();
        }
    }

    /**
     * take() does not wait here because the size was just checked and only the polling thread
     * removes tasks.
     */
    private void addToFixedThreadPool(BlockingQueue<Runnable> taskQueue) {
        try {
            if (taskQueue.size() > 0 && futures.size() < worker_num && readSystemMemory.getAvailMemory() > availMemory && !readSystemMemory.isLowMemory()) {
                futures.add(limitedTaskExecutor.submit(taskQueue.take()));
            }
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
    }

    class WokerThread implements Runnable {
        @Override
        @TargetApi(Build.VERSION_CODES.GINGERBREAD)
        public void run() {
            while(true){
                try {
                    Thread.sleep(pollInterval);
                    if (readSystemMemory.getAvailMemory() < availMemory || readSystemMemory.isLowMemory()) {
                        System.gc();
                        // A fresh snapshot, so freed memory lets tasks be submitted again.
                        readSystemMemory = new ReadSystemMemory(context);
                    }
                    long currentTime = System.currentTimeMillis();
                    // highPriorityUpdateTime records the last tick that found queued work, so this
                    // step runs at most once per 20 ms.
                    if (highPriorityUpdateTime == 0 || currentTime - highPriorityUpdateTime >= pollInterval) {
                        if (highPriorityTaskQueue.size() > 0 || lowPriorityTaskQueue.size() > 0) {
                            // Skipped on the very first pass, while the time is still 0.
                            // remove(i--) keeps the index on the element that shifted into place.
                            for (int i = 0; i < futures.size() && futures.size() > 0 && highPriorityUpdateTime != 0; i++) {
                                if (futures.get(i).isDone()) {
                                    futures.remove(i--);
                                }
                            }
                            // Submits one task per tick, and only while fewer than threadPoolNum
                            // tracked futures remain unfinished.
                            if (futures.size() < threadPoolNum) {
                                addToFixedThreadPool(highPriorityTaskQueue.size() > 0 ? highPriorityTaskQueue : lowPriorityTaskQueue);
                            }
                            highPriorityUpdateTime = currentTime;
                        }
                    }

                    // pollInterval << 8 is 20 * 256 = 5120 ms between status checks, which also
                    // need a network and a stored cookie.
                    if (PhoneNet.isNetworkAvailable(context) && VolleyQueueCookie.getCookie() != null &&
                            (userStatusTime == 0 || currentTime - userStatusTime >= (pollInterval << 8) )) {
                        boolean status = Util.isBackground(context);
                        SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(context);
                        // Publishes on the first check, and afterwards only when the background
                        // state differs from the saved userStatus preference, which defaults to
                        // true.
                        if(userStatusTime == 0 || status != sp.getBoolean("userStatus", true)) {
                            PushService.publish(context, status);
                        }
                        userStatusTime = currentTime;
                    }
                } catch (IndexOutOfBoundsException e) {
                    Log.e("IndexOutOfBound", e.toString());
                } catch (InterruptedException e) {
                    Log.e("InterruptedException", "thread sleep"+e.toString());
                }
            }
        }
    }

    public static void setWorkerNum() {
        worker_num = Runtime.getRuntime().availableProcessors() * 2;
    }

    /**
     * May be called from any thread; the polling thread picks up the task on a later tick.
     */
    public static void addLowPriorityTask(Runnable task) {
        synchronized (lowPriorityTaskQueue) {
            lowPriorityTaskQueue.add(task);
            lowPriorityTaskQueue.notifyAll();
        }
    }

    public static void addHighPriorityTask(Runnable task) {
        synchronized (highPriorityTaskQueue) {
            highPriorityTaskQueue.add(task);
            highPriorityTaskQueue.notifyAll();
        }
    }

}
