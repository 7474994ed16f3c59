/*
 * Holder for the splash-ad close listener type; never instantiated.
 */
package com.velvabex.gametools.ad;

public final class SplashAd {
    private SplashAd() {
    }

    public interface AdListener {
        void onClosed();
    }
}
