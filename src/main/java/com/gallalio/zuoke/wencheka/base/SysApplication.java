/*
 * Keeps a process-wide singleton with two lists of activities that callers register, so groups of
 * screens can be finished together. Finishing a list also empties it.
 */
package com.gallalio.zuoke.wencheka.base;

import android.app.Activity;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * Registry of open activities. "Between" activities are the steps of a flow that
 * finishBetweenActivity() closes together; exit() closes all of them (the process stays).
 */
public class SysApplication {

    private static SysApplication instance;
    private final List<Activity> activities = new ArrayList<Activity>();
    private final List<Activity> betweenActivities = new ArrayList<Activity>();

    private SysApplication() {
    }

    /**
     * Synchronized so that two threads cannot each create an instance.
     */
    public static synchronized SysApplication getInstance() {
        if (instance == null)
            instance = new SysApplication();
        return instance;
    }

    private static void add(List<Activity> list, Activity activity) {
        for (Iterator<Activity> it = list.iterator(); it.hasNext(); ) {
            // Destroyed entries are dropped before each add, so the list does not keep finished
            // activities. An activity added twice appears twice.
            if (it.next().isDestroyed())
                it.remove();
        }
        list.add(activity);
    }

    private static void finishAll(List<Activity> list) {
        for (Activity activity : list)
            activity.finish();
        // The list is cleared after finishing, so a later call does not finish the same activities
        // again.
        list.clear();
    }

    public void addActivity(Activity activity) {
        add(activities, activity);
    }

    public void addBetweenActivity(Activity activity) {
        add(betweenActivities, activity);
    }

    public void finishBetweenActivity() {
        finishAll(betweenActivities);
    }

    public void exit() {
        finishAll(activities);
        finishAll(betweenActivities);
    }
}
