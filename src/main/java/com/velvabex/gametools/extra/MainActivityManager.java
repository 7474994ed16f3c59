/*
 * Holds the set of activity class names treated as the game's main activity, the most recent
 * matching Activity instance, and the listeners that receive its lifecycle events.
 * ActivityMainListener in the same package writes mainActivity and calls the package-private
 * lifecycle methods. Each of those methods passes its event to every registered listener.
 */
package com.velvabex.gametools.extra;

import android.app.Activity;
import android.os.Bundle;

import com.velvabex.gametools.uitls.Logger;

import java.util.Arrays;
import java.util.HashSet;
import java.util.Set;

public final class MainActivityManager {

    private static final String TAG = "MainActivityManager";

    /**
     * Being a HashSet, registering the same listener twice keeps one entry, and notification order
     * is not defined.
     */
    private final Set<IActivityLifeListener> lifeListeners = new HashSet<>();
    /**
     * Filled from the constructor string split on "|"; for "a.Main|b.Game" both names match.
     * Package-private so ActivityMainListener can test membership.
     */
    final Set<String> _mainActivityName = new HashSet<>();
    /**
     * Null until a matching activity is created or resumed.
     */
    Activity mainActivity;

    public MainActivityManager(String mainActivityName) {
        _mainActivityName.addAll(Arrays.asList(mainActivityName.split("\\|")));
        Logger.d(TAG, "MainActivity name is " + mainActivityName);
    }

    public Activity getMainActivity() {
        return mainActivity;
    }

    public void registMainActivityLifeListener(IActivityLifeListener listener) {
        this.lifeListeners.add(listener);
    }

    void onCreate(Bundle savedInstanceState) {
        for (IActivityLifeListener listener : this.lifeListeners) {
            listener.onCreate(savedInstanceState);
        }
    }

    void onStart() {
        for (IActivityLifeListener listener : this.lifeListeners) {
            listener.onStart();
        }
    }

    void onResume() {
        for (IActivityLifeListener listener : this.lifeListeners) {
            listener.onResume();
        }
    }

    void onPause() {
        for (IActivityLifeListener listener : this.lifeListeners) {
            listener.onPause();
        }
    }

    void onStop() {
        for (IActivityLifeListener listener : this.lifeListeners) {
            listener.onStop();
        }
    }
}
