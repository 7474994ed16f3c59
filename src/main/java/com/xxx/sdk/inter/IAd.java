/*
 * Ad calls a channel plugin can offer; each result comes back through the listener passed with the
 * call, and isSupportMethod takes a method name for checking before a call.
 */
package com.xxx.sdk.inter;

import com.xxx.sdk.IAdInitListener;
import com.xxx.sdk.IAdListener;
import com.xxx.sdk.IRewardVideoAdListener;

/**
 * 广告插件
 */
public interface IAd {
    boolean isSupportMethod(String methodName);

    void init(IAdInitListener listener);

    void loadRewardVideoAd(String videoId, IRewardVideoAdListener listener);

    void showRewardVideoAd(String catalog, IRewardVideoAdListener listener);

    void showBannerAd(String bannerId, int position, IAdListener listener);

    void showPopupAd(String popupId, IAdListener listener);

    void showSplashAd(String splashAdId, IAdListener listener);
}
