/*
 * Keeps one process-wide list of Activity references through an eagerly created singleton. Callers
 * add an activity when it opens and remove it when it closes.
 */
package com.alvatix.youli.utils;

import android.app.Activity;

import java.util.LinkedList;

/** 打开中的 Activity */
public class MyActivityManager {

    private static final MyActivityManager instance = new MyActivityManager();
    private final LinkedList<Activity> activities = new LinkedList<Activity>();

    public static MyActivityManager getInstance() {
        return instance;
    }

    public void addActivity(Activity activity) {
        activities.add(activity);
    }

    public void removeActivity(Activity activity) {
        // Removes only the first matching entry. An activity added twice needs two removals, and
        // one that is never removed stays referenced here.
        activities.remove(activity);
    }
}
