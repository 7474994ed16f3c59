/*
 * Logs a foreground message on each resume and a background message on each pause of the lifecycle
 * it observes, with no other effect.
 */
package com.velvabex.gametools.extra;

import androidx.annotation.NonNull;
import androidx.lifecycle.DefaultLifecycleObserver;
import androidx.lifecycle.LifecycleOwner;

import com.velvabex.gametools.uitls.Logger;

public class MyLifecycleObserver implements DefaultLifecycleObserver {

    private static final String TAG = "MLO";

    @Override
    public void onResume(@NonNull LifecycleOwner owner) {
        Logger.i(TAG, "应用回到前台");
    }

    @Override
    public void onPause(@NonNull LifecycleOwner owner) {
        Logger.i(TAG, "应用退到后台");
    }
}
