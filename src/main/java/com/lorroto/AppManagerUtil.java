/*
 * Keeps a process-wide list of live activities, so any screen can close one activity, every
 * activity of one class, or all of them. BaseActivity adds each activity in onCreate and removes
 * it in onDestroy, so the list holds each activity between those two calls. finishActivity takes
 * an activity out of the list before finishing it, and removing one that is absent does nothing.
 */
package com.lorroto;

import android.app.Activity;
import android.content.Context;

import java.util.ArrayList;
import java.util.List;

/** Stack of the open activities. */
public class AppManagerUtil {
    /**
     * Created lazily by instance() on first use and then shared for the life of the process.
     */
    private static AppManagerUtil instance;
    private final List<Activity> activityStack = new ArrayList<Activity>();

    public static AppManagerUtil instance() {
        if (instance == null) {
            instance = new AppManagerUtil();
        }
        return instance;
    }

    public void addActivity(Activity activity) {
        activityStack.add(activity);
    }

    public void removeActivity(Activity activity) {
        activityStack.remove(activity);
    }

    public void finishActivity(Activity activity) {
        activityStack.remove(activity);
        activity.finish();
    }

    /** Finishes every stacked instance of cls. */
    public void finishActivity(Class<?> cls) {
        // Loops over a copy because finishActivity removes from activityStack, and removing from
        // the live list during iteration would throw ConcurrentModificationException. The class
        // must match exactly, so subclasses of cls are left open.
        for (Activity activity : new ArrayList<Activity>(activityStack)) {
            if (activity.getClass().equals(cls)) {
                finishActivity(activity);
            }
        }
    }

    /** Finishes every stacked activity. */
    public void AppExit(Context context) {
        // Uses a copy for the same reason as finishActivity(Class): each call removes an entry
        // from activityStack.
        for (Activity activity : new ArrayList<Activity>(activityStack)) {
            finishActivity(activity);
        }
    }
}
