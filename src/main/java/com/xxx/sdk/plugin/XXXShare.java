/*
 * Singleton holder for review requests; launchReviewFlow looks up no plugin and only writes a
 * debug line.
 */
package com.xxx.sdk.plugin;

import com.xxx.sdk.log.XXXLog;

/**
 * Sharing and review. This channel loads no share plugin, so every call is logged as unsupported.
 */
public class XXXShare {
    private static XXXShare instance;

    public static XXXShare getInstance() {
        if (instance == null) {
            instance = new XXXShare();
        }
        return instance;
    }

    public void launchReviewFlow() {
        XXXLog.d("XXXSDK", "launchReviewFlow is not supported by this channel");
    }
}
