/*
 * Callback that XXXPlatform.exitSDK always posts to the main thread after the user plugin's exit.
 */
package com.xxx.sdk.platform;

public interface XXXExitListener {
    /**
     * The channel shows no exit page, so the game shows its own.
     */
    void onGameExit();
}
