// Stand-in for the Sigmob ad SDK (com.sigmob.windad): one rewarded-video placement. loadAd makes
// the ad ready once the SDK is started and a placement id is given; show plays the ready ad to its
// end (start, reward, close) and it must be loaded again before the next show.
package com.sigmob.windad;

import android.util.Log;

public class WindRewardVideoAd {
    private final String placementId;
    private WindRewardVideoAdListener listener;
    private boolean ready;

    public WindRewardVideoAd(String placementId) {
        this.placementId = placementId == null ? "" : placementId;
    }

    public void setWindRewardVideoAdListener(WindRewardVideoAdListener listener) {
        this.listener = listener;
    }

    public void loadAd() {
        if (!WindAds.sharedAds().isStarted() || placementId.isEmpty()) {
            listener.onRewardAdLoadError("sdk not started or placement id empty", placementId);
            return;
        }
        ready = true;
        listener.onRewardAdLoadSuccess(placementId);
    }

    public boolean isReady() {
        return ready;
    }

    /**
     * The stand-in runs no bidding, so no price is known.
     */
    public String getEcpm() {
        return "0";
    }

    public void show() {
        if (!ready) {
            listener.onRewardAdPlayError("ad not ready", placementId);
            return;
        }
        ready = false;
        Log.i("WindRewardVideoAd", "play " + placementId);
        listener.onRewardAdPlayStart(placementId);
        // The reward is granted at once and always, with no video played, whereas the SDK grants
        // it only after the user has watched the ad.
        listener.onRewardAdRewarded(true, placementId);
        listener.onRewardAdClosed(placementId);
    }
}
