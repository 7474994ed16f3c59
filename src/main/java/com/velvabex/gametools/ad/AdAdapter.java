/*
 * Base class for an ad provider plugged into AdManager: only init() must be written, and every
 * other hook defaults to a no-ad outcome, so a subclass overrides just the ad formats it serves.
 */
package com.velvabex.gametools.ad;

import android.app.Activity;

public abstract class AdAdapter {
    public abstract void init();

    public void showSplashAd(Activity activity, SplashAd.AdListener listener) {
        // Closing at once lets a splash flow carry on when no splash ad is shown.
        listener.onClosed();
    }

    public void showRewardVideoAd(final RewardedVideoAd.AdListener listener) {
        // Means not loaded, not rewarded, price 0.
        listener.onResult(false, false, 0);
    }

    public boolean isRewardVideoAdReady() {
        return false;
    }

    public void showInterstitialAd() {

    }

    public void showFullscreenVideoAd() {

    }

    public void reportAdShowEvent(String ad_platform, String ad_type, String ad_position, String ad_id, String raw_data, float revenue) {
        AdManager.reportAdShowEvent(ad_platform, ad_type, ad_position, ad_id, raw_data, revenue);
    }
}
