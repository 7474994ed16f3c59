/*
 * Gets the main activity's lifecycle from onCreate to onStop; it has no onRestart or onDestroy.
 */
package com.velvabex.gametools.extra;

import android.os.Bundle;

/**
 * Lifecycle of the main (game) activity, see MainActivityManager.registMainActivityLifeListener.
 */
public interface IActivityLifeListener {
    void onCreate(Bundle savedInstanceState);

    void onStart();

    void onResume();

    void onPause();

    void onStop();
}
