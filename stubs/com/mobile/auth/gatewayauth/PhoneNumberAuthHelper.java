// Stand-in for the Aliyun number-auth SDK (com.mobile.auth.gatewayauth.PhoneNumberAuthHelper).
// The environment check passes only once an SDK key is set; getLoginToken stands in for the
// carrier page on which the user taps "one-tap login" and answers with a fresh token that carries
// the device's phone number (setPhoneNumberForTest sets it), as the carrier's token stands for it.
package com.mobile.auth.gatewayauth;

import android.content.Context;
import android.util.Log;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.UUID;

public class PhoneNumberAuthHelper {
    private static final String VENDOR = "CMCC";
    private static volatile String phoneNumber = "13912345678";
    private static PhoneNumberAuthHelper instance;
    private TokenResultListener listener;
    private String sdkKey;

    public static synchronized PhoneNumberAuthHelper getInstance(Context context, TokenResultListener listener) {
        if (instance == null) instance = new PhoneNumberAuthHelper();
        instance.listener = listener;
        return instance;
    }

    public static String getVersion() {
        // This is a fixed string, whereas the SDK reports its own version.
        return "stand-in-1.0";
    }

    public static void setPhoneNumberForTest(String number) {
        phoneNumber = number;
    }

    public void setAuthSDKInfo(String key) {
        sdkKey = key;
    }

    public void setAuthListener(TokenResultListener listener) {
        this.listener = listener;
    }

    private boolean hasKey() {
        return sdkKey != null && !sdkKey.isEmpty();
    }

    private static String result(String code, String msg, String token) {
        try {
            return new JSONObject().put("code", code).put("msg", msg).put("requestCode", 0)
                    .put("requestId", UUID.randomUUID().toString()).put("token", token).put("vendorName", VENDOR).toString();
        } catch (JSONException e) {
            throw new RuntimeException(e);
        }
    }

    public void checkEnvAvailable(int type) {
        if (hasKey()) listener.onTokenSuccess(result("600024", "终端支持认证", ""));
        else listener.onTokenFailed(result("600017", "AppID、Appkey解析失败", ""));
    }

    public void accelerateLoginPage(int timeout, PreLoginResultListener l) {
        if (hasKey()) l.onTokenSuccess(VENDOR);
        else l.onTokenFailed(VENDOR, "AppID、Appkey解析失败");
    }

    /**
     * The body is empty, so the config is dropped, whereas the SDK applies it to the authorization
     * page it shows.
     */
    public void setAuthUIConfig(AuthUIConfig config) {
    }

    public void getLoginToken(Context context, int timeout) {
        Log.i("PhoneNumberAuthHelper", "carrier page: one-tap login tapped");
        if (hasKey()) listener.onTokenSuccess(result("600000", "获取token成功", phoneNumber + "-" + UUID.randomUUID()));
        else listener.onTokenFailed(result("600017", "AppID、Appkey解析失败", ""));
    }

    public void quitLoginPage() {
        Log.i("PhoneNumberAuthHelper", "carrier page closed");
    }
}
