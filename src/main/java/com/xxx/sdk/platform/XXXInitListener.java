/*
 * Results XXXPlatform passes to the game; onLoginResult gets 4 when the server accepted the token
 * and 5 otherwise, and onBindResult gets the kept token or an empty one.
 */
package com.xxx.sdk.platform;

import com.xxx.sdk.verify.UToken;

/**
 * The game's listener. XXXPlatform calls every method on the main thread, never with a null token.
 */
public interface XXXInitListener {
    void onInitResult(int code, String msg);

    void onLoginResult(int code, UToken token);

    void onSwitchAccount(UToken token);

    void onLogout();

    void onPayResult(int code, String msg);

    void onRealNameResult(String result);

    void onBindResult(int code, UToken token);
}
