/*
 * Wraps one Sigmob rewarded-video ad for AdManager. init starts the SDK and loads the first ad;
 * showRewardVideoAd answers at once when nothing is ready, otherwise keeps the listener and shows.
 * Sigmob callbacks then set shown and rewarded, and a close or play error runs finishShow, which
 * answers the kept listener and starts loading the next ad.
 */
package com.velvabex.gametools.sigmobadapter;

import com.sigmob.windad.WindAds;
import com.sigmob.windad.WindRewardVideoAd;
import com.sigmob.windad.WindRewardVideoAdListener;
import com.velvabex.gametools.GTCore;
import com.velvabex.gametools.ad.AdAdapter;
import com.velvabex.gametools.ad.RewardedVideoAd;
import com.velvabex.gametools.config.GTConfig;
import com.velvabex.gametools.uitls.Logger;

/**
 * Sigmob 激励视频广告适配器。APPID / REWARDED_VIDEO_ID 为空时取远程配置的
 * AdPlatformAppId / RewardedVideoAdId。
 */
public class SigmobAdapter extends AdAdapter implements WindRewardVideoAdListener {
    private static final String TAG = "SigmobAdapter";
    public static String APPID = "";
    public static String REWARDED_VIDEO_ID = "";

    private WindRewardVideoAd rewardVideoAd;
    private RewardedVideoAd.AdListener showListener;
    private boolean shown = false;
    private boolean rewarded = false;

    @Override
    public void init() {
        // A null or empty static value falls back to the remote config, so APPID set before init
        // overrides the config.
        String appId = APPID == null || APPID.isEmpty() ? GTConfig.GameParamsConfig.AdPlatformAppId : APPID;
        String videoId = REWARDED_VIDEO_ID == null || REWARDED_VIDEO_ID.isEmpty() ? GTConfig.GameParamsConfig.RewardedVideoAdId : REWARDED_VIDEO_ID;
        Logger.d(TAG, "init appid:%s rewarded video:%s", appId, videoId);
        WindAds.sharedAds().startWithAppId(GTCore.getInstance().getGameActivity(), appId);
        rewardVideoAd = new WindRewardVideoAd(videoId);
        rewardVideoAd.setWindRewardVideoAdListener(this);
        rewardVideoAd.loadAd();
    }

    @Override
    public void showRewardVideoAd(final RewardedVideoAd.AdListener listener) {
        // The listener is answered synchronously with shown false and eCPM 0; the load started
        // here serves a later call, and before init rewardVideoAd is null so none starts.
        if (!isRewardVideoAdReady()) {
            Logger.d(TAG, "no rewarded video loaded");
            listener.onResult(false, false, 0);
            if (rewardVideoAd != null) {
                rewardVideoAd.loadAd();
            }
            return;
        }
        showListener = listener;
        // Reset per show, since the Sigmob callbacks set these flags and finishShow reads them.
        shown = false;
        rewarded = false;
        rewardVideoAd.show();
    }

    @Override
    public boolean isRewardVideoAdReady() {
        return rewardVideoAd != null && rewardVideoAd.isReady();
    }

    private int ecpm() {
        try {
            // getEcpm gives text: "1500" gives 1500, while "12.5" or null throw
            // NumberFormatException and give 0.
            return Integer.parseInt(rewardVideoAd.getEcpm());
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    /**
     * Answers the waiting listener once and loads the next ad.
     */
    private void finishShow() {
        RewardedVideoAd.AdListener listener = showListener;
        // Cleared before answering, so a play error followed by a close answers the listener only
        // once.
        showListener = null;
        if (listener != null) {
            listener.onResult(rewarded, shown, ecpm());
        }
        rewardVideoAd.loadAd();
    }

    @Override
    public void onRewardAdLoadSuccess(String placementId) {
        Logger.d(TAG, "rewarded video loaded: %s", placementId);
    }

    @Override
    public void onRewardAdLoadError(String error, String placementId) {
        Logger.d(TAG, "rewarded video load failed: %s %s", placementId, error);
    }

    @Override
    public void onRewardAdPlayStart(String placementId) {
        // Set at play start, so the listener later reports shown even without a reward; an eCPM of
        // 1500 reports 1.5 as this show's revenue.
        shown = true;
        // revenue of this one show: eCPM is the price per thousand shows
        reportAdShowEvent("Sigmob", "RewardedVideo", "", placementId, "", ecpm() / 1000f);
    }

    @Override
    public void onRewardAdPlayError(String error, String placementId) {
        Logger.d(TAG, "rewarded video play failed: %s %s", placementId, error);
        finishShow();
    }

    @Override
    public void onRewardAdRewarded(boolean rewarded, String placementId) {
        // Sigmob's flag is kept as given; it reaches the listener only when finishShow runs on
        // close or play error.
        this.rewarded = rewarded;
    }

    @Override
    public void onRewardAdClosed(String placementId) {
        finishShow();
    }
}
