/*
 * Keeps a list of the activities between their onActivityCreated and onActivityDestroyed
 * callbacks, using lifecycle callbacks registered in onCreate. finishActivities uses that list to
 * finish every tracked activity in one call, and UncaughtExceptionHandlerImpl calls it just before
 * it kills the process.
 */
package com.lorleria.kanban.web.UncaughtExceptionHandlerHelper;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;

import java.util.ArrayList;
import java.util.List;

/**
 * 记录运行中的Activity，崩溃时由UncaughtExceptionHandlerImpl全部关闭
 */
public class CrashApplication extends Application {

    /**
     * Grows on each create and shrinks on each destroy. If no activity has been created yet,
     * finishActivities finds it empty and does nothing.
     */
    private final List<Activity> activities = new ArrayList<>();

    @Override
    public void onCreate() {
        super.onCreate();
        // Registration happens in onCreate, so the list sees only activities created after the
        // application itself.
        registerActivityLifecycleCallbacks(new ActivityLifecycleCallbacks() {
            @Override
            public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
                activities.add(activity);
            }

            @Override
            public void onActivityDestroyed(Activity activity) {
                activities.remove(activity);
            }

            @Override
            public void onActivityStarted(Activity activity) {
            }

            @Override
            public void onActivityResumed(Activity activity) {
            }

            @Override
            public void onActivityPaused(Activity activity) {
            }

            @Override
            public void onActivityStopped(Activity activity) {
            }

            @Override
            public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
            }
        });
    }

    //关闭所有运行中的Activity
    public void finishActivities() {
        // The loop walks a copy, so an onActivityDestroyed removal during the loop cannot disturb
        // it; finish only asks each activity to close.
        for (Activity activity : new ArrayList<>(activities)) {
            activity.finish();
        }
    }
}
