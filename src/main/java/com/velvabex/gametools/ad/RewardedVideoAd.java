/*
 * Holder for the rewarded-video listener type, never instantiated; an ad adapter such as
 * SigmobAdapter calls onResult once per show request.
 */
package com.velvabex.gametools.ad;

public final class RewardedVideoAd {
    private RewardedVideoAd() {
    }

    public interface AdListener {
        /**
         * @param rewarded 是否发放奖励
         * @param shown 广告是否已播放
         * @param ecpm 广告 eCPM
         */
        void onResult(boolean rewarded, boolean shown, int ecpm);
    }
}
