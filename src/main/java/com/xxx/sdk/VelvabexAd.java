/*
 * Ad adapter in which only the rewarded video is implemented, by forwarding to the velvabex
 * AdManager and translating its result for the game's listener. init reports success immediately,
 * and isSupportMethod accepts only showRewardVideoAd.
 */
package com.xxx.sdk;

import android.app.Activity;

import com.velvabex.gametools.ad.AdManager;
import com.velvabex.gametools.ad.RewardedVideoAd;
import com.xxx.sdk.inter.IAd;
import com.xxx.sdk.log.XXXLog;
import com.xxx.sdk.utils.Arrays;

public class VelvabexAd implements IAd {

    public static VelvabexAd instance;
    private Activity context;

    public VelvabexAd(Activity context) {
        this.context = context;
    }

    /**
     * Lazy singleton without synchronization: the first Activity passed is kept, and later
     * arguments are ignored.
     */
    public static VelvabexAd getInstance(Activity context) {
        if (instance == null) {
            instance = new VelvabexAd(context);
        }
        return instance;
    }

    private String supportedMethods[] = {"showRewardVideoAd"};

    @Override
    public boolean isSupportMethod(String methodName) {
        if (Arrays.contain(supportedMethods, methodName)) {
            return true;
        } else {
            return false;
        }
    }

    @Override
    public void init(IAdInitListener listener) {
        listener.onInitSuccess();
    }

    @Override
    public void loadRewardVideoAd(String videoId, IRewardVideoAdListener listener) {

    }

    @Override
    public void showRewardVideoAd(String catalog, final IRewardVideoAdListener listener) {
        XXXLog.d("showRewardVideoAd");
        AdManager.showRewardVideoAd(new RewardedVideoAd.AdListener() {
            @Override
            public void onResult(boolean rewarded, boolean played, int ecpm) {
                XXXLog.d("reward->" + rewarded + ",played->" + played + ",ecpm->" + ecpm);
                if (rewarded) {
                    listener.onReward("", ecpm);
                } else {
                    listener.onFailed(-1, "视频播放未完成");
                }
            }
        });
    }

    @Override
    public void showBannerAd(String bannerId, int position, IAdListener listener) {
    }

    @Override
    public void showPopupAd(String popupId, IAdListener listener) {
    }

    @Override
    public void showSplashAd(String splashAdId, IAdListener listener) {

    }
}
