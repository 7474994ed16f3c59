/*
 * Static front for ads: a single AdAdapter, whichever registAdapter set last, receives every show
 * request, and each call falls back to a no-ad result when none is registered. Reward video
 * requests are moved onto the game activity's UI thread before they reach the adapter. Adapters
 * report shown ads back through reportAdShowEvent, which passes each report to every watcher added
 * with watchAdAward, in the order they were added.
 */
package com.velvabex.gametools.ad;

import android.app.Activity;

import com.velvabex.gametools.GTCore;

import java.util.LinkedList;
import java.util.TimerTask;

public class AdManager {
    /**
     * Stays null until registAdapter is called; every method below checks it before use.
     */
    private static AdAdapter ADAPTER;

    public interface AdAwardWatcher {
        /**
         * 有新广告被播放上报
         * @param ad_plaform: 广告平台
         * @param ad_source_type: 广告样式
         * @param ad_source_position: 广告位置
         * @param ad_unit_id: 广告单元
         * @param ad_raw_data: 广告原始数据
         * @param ad_show_revenue: 广告收益
         */
        void onAward(String ad_plaform, String ad_source_type, String ad_source_position, String ad_unit_id, String ad_raw_data, float ad_show_revenue);
    }

    public static void registAdapter(AdAdapter adapter) {
        AdManager.ADAPTER = adapter;
    }

    public static void init() {
        if (AdManager.ADAPTER != null) {
            AdManager.ADAPTER.init();
        }
    }

    public static void showSplashAd(Activity activity, SplashAd.AdListener listener) {
        if (AdManager.ADAPTER != null) {
            AdManager.ADAPTER.showSplashAd(activity, listener);
        } else if(listener != null){
            listener.onClosed();
        }
    }

    public static void showRewardVideoAd(final RewardedVideoAd.AdListener listener) {
        if (AdManager.ADAPTER != null) {
            // The TimerTask serves only as a Runnable here; this needs GTCore's game activity to
            // be available when a reward ad is requested.
            GTCore.getInstance().getGameActivity().runOnUiThread(new TimerTask() {
                @Override
                public void run() {
                    // Wraps the caller's listener and forwards the three values unchanged.
                    AdManager.ADAPTER.showRewardVideoAd(new RewardedVideoAd.AdListener() {
                        @Override
                        public void onResult(boolean loaded, boolean rewarded, int price) {
                            listener.onResult(loaded, rewarded, price);
                        }
                    });
                }
            });
        } else {
            // Without an adapter the result arrives at once on the calling thread, and the
            // listener must not be null.
            listener.onResult(false, false, 0);
        }
    }

    /**
     * Watchers are only ever added, never removed, and a watcher added twice is called twice per
     * report.
     */
    private static final LinkedList<AdAwardWatcher> AD_AWARD_WATCHERS = new LinkedList<>();

    public static void watchAdAward(AdAwardWatcher watcher) {
        AD_AWARD_WATCHERS.add(watcher);
    }

    /**
     * Protected, so only this package's classes, such as AdAdapter's reportAdShowEvent, can feed
     * reports in.
     */
    protected static void reportAdShowEvent(String ad_platform, String ad_type, String ad_position, String ad_id, String raw_data, float revenue) {
        for (AdAwardWatcher watcher: AD_AWARD_WATCHERS) {
            watcher.onAward(ad_platform, ad_type, ad_position, ad_id, raw_data, revenue);
        }
    }

    /**
     * This returns false without an adapter, as AdAdapter's own default does.
     */
    public static boolean isRewardVideoAdReady() {
        return AdManager.ADAPTER != null && AdManager.ADAPTER.isRewardVideoAdReady();
    }

    public static void showInterstitialAd() {
        if (AdManager.ADAPTER != null) {
            AdManager.ADAPTER.showInterstitialAd();
        }
    }

    public static void showFullscreenVideoAd() {
        if (AdManager.ADAPTER != null) {
            AdManager.ADAPTER.showFullscreenVideoAd();
        }
    }
}
