/*
 * Plugs WeChat into the SDKAdapter hook: init passes the given activity straight to
 * WeChatHelper.init.
 */
package com.velvabex.wechathelper;

import android.app.Activity;

import com.velvabex.gametools.extra.SDKAdapter;

/**
 * 微信游戏适配器
 */
public class WeChatSDKAdapter extends SDKAdapter {

    @Override
    public void init(Activity activity) {
        WeChatHelper.init(activity);
    }

}
