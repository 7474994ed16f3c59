/*
 * Runs in three stages over shared singleton state. initSDK copies four SDKParams values into
 * fields and adapter statics, sets up GTCore, and registers an activity callback whose onCreate
 * starts the game and reports code 1 or 2. login and loginCustom share a 1.5 second throttle and
 * feed auth, which keeps the LoginResult in a static field and reports it as code 4 and through
 * onLoginResult. Failed logins report 5, and pay needs the stored user's openid and reports code
 * 10 or 11.
 */
package com.xxx.sdk;

import android.app.Activity;
import android.os.Bundle;

import com.velvabex.gametools.GTCore;
import com.velvabex.gametools.analytics.GTAnalytics;
import com.velvabex.gametools.bugly.BuglyHelper;
import com.velvabex.gametools.extra.BoolCallback;
import com.velvabex.gametools.iap.IAPManager;
import com.velvabex.gametools.login.LoginAdapter;
import com.velvabex.gametools.login.LoginManager;
import com.velvabex.gametools.login.LoginResult;
import com.velvabex.gametools.sigmobadapter.SigmobAdapter;
import com.velvabex.gametools.storage.GTStorage;
import com.velvabex.gametools.user.GTUser;
import com.xxx.sdk.base.PayParams;
import com.xxx.sdk.base.SDKParams;
import com.xxx.sdk.base.UserExtraData;
import com.xxx.sdk.inter.ActivityCallbackAdapter;
import com.xxx.sdk.log.XXXLog;

import java.util.Arrays;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Bridges XXXSDK to the velvabex game tools. It parses the parameters, registers the activity
 * callbacks, and handles login, auth and pay. It is a lazy singleton without synchronization.
 */
public class VelvabexSDK {
    private static String TAG = "VelvabexSDK";
    private static VelvabexSDK instance;
    private UserExtraData userExtraData;
    private Activity mActivity;
    /**
     * Static and null until auth runs after a successful login. pay dereferences it, so paying
     * before login throws NullPointerException.
     */
    private static LoginResult user;
    /** The current pay's listener: a new pay replaces it, so a closed pay is not reported. */
    private BoolCallback payListener;

    /**
     * Empty until parseSDKParams replaces them with the values under the Velvabex_APPID,
     * Bugly_APPID and SIGMOB_* keys.
     */
    String appid = "";
    String bugly_appid = "";
    String SIGMOB_AD_APPID = "";
    String SIGMOB_AD_REWARDED_VIDEO_ID = "";

    private VelvabexSDK() {

    }

    public static VelvabexSDK getInstance() {
        if (instance == null) {
            instance = new VelvabexSDK();
        }
        return instance;
    }

    public void initSDK(SDKParams sdkParams) {
        // The activity comes from XXXSDK, which must already hold it. Its Application is used here
        // and again for Bugly in the onCreate callback.
        mActivity = XXXSDK.getInstance().getContext();
        parseSDKParams(sdkParams);
        GTStorage.setStorage("INTERNAL_STORAGE_APPID", appid);
        GTCore.getInstance().initMainActivityManager(mActivity.getApplication()); // 配置

        // These statics are assigned before the callback registration below, so they are in place
        // by the time onCreate calls startGame.
        SigmobAdapter.APPID = SIGMOB_AD_APPID;
        SigmobAdapter.REWARDED_VIDEO_ID = SIGMOB_AD_REWARDED_VIDEO_ID;

        XXXLog.d("SigmobAdapter.APPID->" + SigmobAdapter.APPID);
        XXXLog.d("SigmobAdapter.REWARDED_VIDEO_ID->" + SigmobAdapter.REWARDED_VIDEO_ID);

        initSDK();
    }


    private void initSDK() {
        XXXLog.d(TAG, "调用SDK初始化方法");
        // Only onCreate does work; the other overrides call the adapter's method and log. onCreate
        // reports code 1 when startGame passes ok and 2 otherwise, then starts Bugly with the
        // parsed id.
        XXXSDK.getInstance().setActivityCallback(new ActivityCallbackAdapter() {
            @Override
            public void onCreate(Bundle savedInstanceState) {
                super.onCreate(savedInstanceState);
                XXXLog.d("onCreate");
                GTCore.getInstance().startGame(ok -> {
                    if (ok) {
                        XXXSDK.getInstance().onResult(1, "init success");
                    } else {
                        XXXSDK.getInstance().onResult(2, "init fail");
                    }
                });
                XXXLog.d("init bugly " + bugly_appid);
                BuglyHelper.init(mActivity.getApplication(), bugly_appid, false);
            }

            @Override
            public void onResume() {
                super.onResume();
                XXXLog.d("onResume");
            }

            @Override
            public void onPause() {
                super.onPause();
                XXXLog.d("onPause");
            }

            @Override
            public void onStart() {
                super.onStart();
                XXXLog.d("onStart");
            }

            @Override
            public void onRestart() {
                super.onRestart();
                XXXLog.d("onStart");
            }

            @Override
            public void onDestroy() {
                super.onDestroy();
                XXXLog.d("onDestroy");
            }
        });
    }

    private void parseSDKParams(SDKParams sdkParams) {
        appid = sdkParams.getString("Velvabex_APPID");
        bugly_appid = sdkParams.getString("Bugly_APPID");
        SIGMOB_AD_APPID = sdkParams.getString("SIGMOB_AD_APPID");
        SIGMOB_AD_REWARDED_VIDEO_ID = sdkParams.getString("SIGMOB_AD_REWARDED_VIDEO_ID");

    }

    /**
     * Time of the last accepted login attempt, shared by login and loginCustom. It is set when a
     * call is accepted, not when its result arrives. With a call at 10000 ms, another at 11000 ms
     * is dropped since 1000 < 1500, and one at 11600 ms proceeds.
     */
    private long loginTime = 0;

    public void login() {
        XXXLog.d(TAG, "调用登录login");
        if (System.currentTimeMillis() - loginTime < 1500) {
            XXXLog.d(TAG, "call quick");
            return;
        }
        loginTime = System.currentTimeMillis();
        LoginManager.login("Default", new LoginAdapter.Callback() {
            @Override
            public void onResult(boolean ok, LoginResult loginResult) {
                XXXLog.d("onResult->" + loginResult.code + ",msg->" + loginResult.msg);
                if (ok) {
                    auth(loginResult);

                } else {
                    XXXSDK.getInstance().onResult(5, "login fail");
                }
            }
        });
    }

    /**
     * Logs the available method names first, the same list VelvabexExpand returns for
     * queryAvailableMethod. It then applies the shared throttle before logging in with the given
     * name.
     */
    public void loginCustom(String method) {
        XXXLog.d(TAG, "调用登录login->" + method);
        XXXLog.d(Arrays.toString(LoginManager.queryAvailableMethod()));

        if (System.currentTimeMillis() - loginTime < 1500) {
            XXXLog.d(TAG, "call quick");
            return;
        }
        loginTime = System.currentTimeMillis();
        LoginManager.login(method, new LoginAdapter.Callback() {
            @Override
            public void onResult(boolean ok, LoginResult loginResult) {

                if (ok) {
                    auth(loginResult);
                } else {
                    XXXSDK.getInstance().onResult(5, "login fail");
                }
            }
        });
    }

    /**
     * The user id and login data are put into XXXSDK's params before the JSON is built, so they
     * are kept even if building fails. The JSON uses the key openId for loginResult.openid and
     * adds GTUser.LaunchChannel as channel. It is sent twice: as code 4 with a token= prefix, then
     * unprefixed to onLoginResult. A JSONException stops both reports, but user stays set.
     */
    private void auth(LoginResult loginResult) {
        user = loginResult;
        try {
            XXXSDK.getInstance().getSDKParams().put("velvabex_user_id", user.userId);
            XXXSDK.getInstance().getSDKParams().put("velvabex_loginData", user.loginData);
            XXXLog.d(TAG, "loginData：stored");
            JSONObject json = new JSONObject();
            json.put("userid", loginResult.userId);
            json.put("avatar", loginResult.avatar);
            json.put("unionid", loginResult.unionid);
            json.put("openId", loginResult.openid);
            json.put("nickname", loginResult.nickname);
            json.put("qrcodeImagePath", loginResult.qrcodeImagePath);
            json.put("channel", GTUser.LaunchChannel);
            XXXSDK.getInstance().onResult(4, "token=" + json.toString());
            XXXLog.d(TAG, "用户信息：" + json.toString());

            XXXSDK.getInstance().onLoginResult(json.toString());
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    public void switchLogin() {
        XXXLog.d(TAG, "logout 1");
    }

    public void logout() {
        XXXLog.d(TAG, "logout");
        LoginManager.logout();
        // 回调至游戏侧
        XXXSDK.getInstance().onLogout();
    }

    public void showUserCenter() {
    }

    public void realNameRegister() {

    }

    /**
     * Answers at once with the real-name info XXXSDK already holds; nothing is queried from
     * velvabex.
     */
    public void queryAntiAddiction() {
        XXXSDK.getInstance().onRealName(XXXSDK.getInstance().getRealNameInfo());
    }

    public void submitGameData(UserExtraData gameRoleData) {
        userExtraData = gameRoleData;
    }

    /**
     * Removes the listener of any previous pay, registers a new one and then opens the pay method
     * chooser, so only the latest pay gets a result.
     */
    public void pay(PayParams gameYuanbaoOrderData) {
        IAPManager.stopListenOnPayResult(payListener);
        IAPManager.listenOnPayResult(payListener = new BoolCallback() {
            @Override
            public void onResult(boolean success) {
                // Reports this pay once. The removal is queued, as removing inside IAPManager's loop
                // over its listeners would break that loop.
                XXXSDK.getInstance().runOnMainThread(() -> IAPManager.stopListenOnPayResult(this));
                if (success) {
                    // Code 10 goes out before the ClientTrackPay event is built. A JSONException
                    // while building only drops fields from that event.
                    XXXSDK.getInstance().onResult(10, "Pay Success");

                    JSONObject json = new JSONObject();
                    try {
                        // The price is converted with Integer.valueOf and scaled by 100, so a
                        // price of 6 is tracked as 600.
                        json.put("amount", Integer.valueOf(gameYuanbaoOrderData.getPrice()) * 100);
                        json.put("orderId", gameYuanbaoOrderData.getOrderID());
                        json.put("productId", gameYuanbaoOrderData.getProductId());
                        json.put("productName", gameYuanbaoOrderData.getProductName());
                    } catch (JSONException e) {
                        e.printStackTrace(System.out);
                    }
                    XXXLog.d("GTAnalytics->track:" + json.toString());
                    GTAnalytics.track("ClientTrackPay", json);

                } else {
                    XXXSDK.getInstance().onResult(11, "Pay Fail");
                }
            }
        });
        try {
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("product", gameYuanbaoOrderData.getProductId());
            // The amount field is fixed at 1 for every order.
            jsonObject.put("amount", 1);
            jsonObject.put("openid", user.openid);

            // The extension must be JSON object text. Its ext key is dropped and extInfo is set to
            // the order id, so {"ext":"a","zone":1} with order o1 becomes
            // {"zone":1,"extInfo":"o1"}. Text that is not a JSON object goes to the catch and
            // reports code 11.
            JSONObject extra = new JSONObject(gameYuanbaoOrderData.getExtension());
            extra.remove("ext");
            extra.put("extInfo", gameYuanbaoOrderData.getOrderID());
            jsonObject.put("extra", extra);

            IAPManager.showPayMethodChoose(jsonObject.toString());
        } catch (JSONException e) {
            e.printStackTrace();
            // The listener registered above stays in place until the next pay replaces it.
            XXXSDK.getInstance().onResult(11, "Pay Fail");
        }
    }

    public void exit() {

    }

    public String sdkVersion() {
        return "1.0";
    }
}
