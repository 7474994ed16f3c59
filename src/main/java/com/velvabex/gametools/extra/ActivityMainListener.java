/*
 * Forwards Android activity lifecycle events to the shared MainActivityManager, but only for
 * activities whose fully qualified class name is in that manager's main-activity name set. Every
 * created activity, matching or not, also gets the keep-screen-on window flag. The manager is
 * fetched from GTCore on each callback rather than cached. Created and resumed events store the
 * matching activity as the current main activity before listeners are notified.
 */
package com.velvabex.gametools.extra;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;
import android.view.WindowManager;

import com.velvabex.gametools.GTCore;
import com.velvabex.gametools.uitls.Logger;

public final class ActivityMainListener implements Application.ActivityLifecycleCallbacks {

    private static final String TAG = "AML";

    @Override
    public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
        String name = activity.getClass().getName();
        // Applied before the name check, so every activity in the app keeps the screen awake.
        activity.getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        Logger.d(TAG, "Activity %s created.", name);
        MainActivityManager mainActivityManager = GTCore.getInstance().getMainActivityManager();
        // Exact class-name match against the set split from the manager's constructor string;
        // other activities, including subclasses of a listed class, are only logged.
        if (mainActivityManager._mainActivityName.contains(name)) {
            Logger.d(TAG, "游戏主要Activity:" + name);
            // Stored before onCreate so listeners can already read getMainActivity() while
            // handling it.
            mainActivityManager.mainActivity = activity;
            mainActivityManager.onCreate(savedInstanceState);
        }
    }

    @Override
    public void onActivityStarted(Activity activity) {
        String name = activity.getClass().getName();
        Logger.d(TAG, "Activity %s started.", name);
        MainActivityManager mainActivityManager = GTCore.getInstance().getMainActivityManager();
        if (mainActivityManager._mainActivityName.contains(name)) {
            mainActivityManager.onStart();
        }
    }

    @Override
    public void onActivityResumed(Activity activity) {
        String name = activity.getClass().getName();
        Logger.d(TAG, "Activity %s resumed.", name);
        MainActivityManager mainActivityManager = GTCore.getInstance().getMainActivityManager();
        if (mainActivityManager._mainActivityName.contains(name)) {
            // Reassigned on resume so a recreated instance of the same activity class replaces the
            // older reference.
            mainActivityManager.mainActivity = activity;
            mainActivityManager.onResume();
        }
    }

    @Override
    public void onActivityPaused(Activity activity) {
        String name = activity.getClass().getName();
        Logger.d(TAG, "Activity %s paused.", name);
        MainActivityManager mainActivityManager = GTCore.getInstance().getMainActivityManager();
        if (mainActivityManager._mainActivityName.contains(name)) {
            mainActivityManager.onPause();
        }
    }

    @Override
    public void onActivityStopped(Activity activity) {
        String name = activity.getClass().getName();
        Logger.d(TAG, "Activity %s stoped.", name);
        MainActivityManager mainActivityManager = GTCore.getInstance().getMainActivityManager();
        if (mainActivityManager._mainActivityName.contains(name)) {
            mainActivityManager.onStop();
        }
    }

    /**
     * Save-state and destroy events are not forwarded, so the manager keeps its last activity
     * reference after that activity is destroyed.
     */
    @Override
    public void onActivitySaveInstanceState(Activity activity, Bundle outState) {

    }

    @Override
    public void onActivityDestroyed(Activity activity) {

    }
}
