/*
 * Forwards ad calls to the ad plugin XXXSDK has loaded. Each public method asks plugin() for it
 * anew; when plugin() returns null the call is dropped, so the listener is never called back.
 */
package com.xxx.sdk.plugin;

import com.xxx.sdk.IAdInitListener;
import com.xxx.sdk.IAdListener;
import com.xxx.sdk.IRewardVideoAdListener;
import com.xxx.sdk.XXXSDK;
import com.xxx.sdk.base.Constants;
import com.xxx.sdk.inter.IAd;
import com.xxx.sdk.log.XXXLog;

/**
 * The loaded ad plugin. A show call the plugin does not support is only logged.
 */
public class XXXAd {
    private static XXXAd instance;

    public static XXXAd getInstance() {
        if (instance == null) {
            instance = new XXXAd();
        }
        return instance;
    }

    /**
     * Null, after a debug log, when no ad plugin is loaded or it does not support the named
     * method. A null method skips the support check, which is how init reaches any loaded plugin.
     */
    private IAd plugin(String method) {
        IAd ad = (IAd) XXXSDK.getInstance().getPlugin(Constants.PLUGIN_TYPE_AD);
        if (ad == null || (method != null && !ad.isSupportMethod(method))) {
            XXXLog.d("XXXSDK", "ad " + method + " is not supported by this channel");
            return null;
        }
        return ad;
    }

    public void init(IAdInitListener listener) {
        IAd ad = plugin(null);
        if (ad != null) ad.init(listener);
    }

    public void showRewardVideoAd(String catalog, IRewardVideoAdListener listener) {
        IAd ad = plugin("showRewardVideoAd");
        if (ad != null) ad.showRewardVideoAd(catalog, listener);
    }

    public void showBannerAd(String bannerId, int position, IAdListener listener) {
        IAd ad = plugin("showBannerAd");
        if (ad != null) ad.showBannerAd(bannerId, position, listener);
    }

    public void showPopupAd(String popupId, IAdListener listener) {
        IAd ad = plugin("showPopupAd");
        if (ad != null) ad.showPopupAd(popupId, listener);
    }
}
