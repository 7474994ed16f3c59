// Stand-in for the Sigmob ad SDK (com.sigmob.windad): the rewarded-video listener.
package com.sigmob.windad;

public interface WindRewardVideoAdListener {
    void onRewardAdLoadSuccess(String placementId);

    void onRewardAdLoadError(String error, String placementId);

    void onRewardAdPlayStart(String placementId);

    void onRewardAdPlayError(String error, String placementId);

    void onRewardAdRewarded(boolean rewarded, String placementId);

    void onRewardAdClosed(String placementId);
}
