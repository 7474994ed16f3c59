/*
 * Base class a channel extends to hear the lifecycle calls XXXSDK forwards; since every body is
 * empty, an override needs no super call.
 */
package com.xxx.sdk.inter;

import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;

/**
 * The game activity's lifecycle as XXXSDK forwards it. Every method does nothing; a channel
 * overrides the ones it needs.
 */
public class ActivityCallbackAdapter {

    /**
     * Reached from XXXPlatform.init with a null Bundle, so an override must cope without saved
     * state.
     */
    public void onCreate(Bundle savedInstanceState) {
    }

    public void onStart() {
    }

    public void onRestart() {
    }

    public void onResume() {
    }

    public void onPause() {
    }

    public void onStop() {
    }

    public void onDestroy() {
    }

    public void onNewIntent(Intent intent) {
    }

    public void onActivityResult(int requestCode, int resultCode, Intent data) {
    }

    public void onConfigurationChanged(Configuration newConfig) {
    }

    public void onRequestPermissionResult(int requestCode, String[] permissions, int[] grantResults) {
    }
}
