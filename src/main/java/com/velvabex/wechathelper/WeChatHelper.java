/*
 * Holds the WeChat open-platform app id taken from remote config at init, and fetches the user's
 * profile with the access token and openid kept in GTStorage.
 */
package com.velvabex.wechathelper;

import android.app.Activity;

import com.velvabex.gametools.config.GTConfig;
import com.velvabex.gametools.storage.GTStorage;
import com.velvabex.gametools.uitls.HTTPUtils;
import com.velvabex.gametools.uitls.Logger;
import com.velvabex.gametools.uitls.Utils;

import org.json.JSONObject;

public class WeChatHelper {
    private static final String TAG = "WeChatHelper";

    public static String APPID = "";

    public static void init(Activity activity) {
        // Overwritten from config on every init, so a value assigned earlier does not survive.
        APPID = GTConfig.GameParamsConfig.WeChatOpenAppId;
        Logger.d(TAG, "init appid:%s", APPID);
        new WeChatScanCodeLoginAdapter().regist("WeChatQRCode");
    }

    /**
     * 获取微信用户信息. WeChat answers errors with an errcode field, which counts as failure.
     */
    public static void getUserInfo(Utils.JSONCallback callback) {
        // A missing stored token or openid becomes an empty string in the URL, and the request
        // still goes out.
        String url = "https://api.weixin.qq.com/sns/userinfo?access_token=" + GTStorage.getStorage("StorageKeyWeChatAccessToken", "")
                + "&openid=" + GTStorage.getStorage("StorageKeyWeChatOpenId", "");
        HTTPUtils.httpGet(url, new HTTPUtils.HttpListener() {
            @Override
            public void onSuccess(JSONObject json) {
                // optInt defaults to 0, so a reply with no errcode at all counts as success.
                callback.onResult(json.optInt("errcode", 0) == 0, json);
            }

            @Override
            public void onFail(JSONObject json) {
                callback.onResult(false, json);
            }
        });
    }
}
