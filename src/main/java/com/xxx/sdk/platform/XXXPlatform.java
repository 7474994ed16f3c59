/*
 * Game-facing facade over XXXSDK. init must come first: it stores the game listener, loads the SDK
 * and plugins, registers sdkListener and then runs the channel's onCreate. Later calls go to the
 * user or pay plugin fetched from XXXSDK each time, and outcomes come back through sdkListener,
 * which maps SDK codes and strings to XXXInitListener calls. Login data from the channel is
 * checked by the server before the game hears of it.
 */
package com.xxx.sdk.platform;

import android.app.Activity;

import com.xxx.sdk.IXXXSDKListener;
import com.xxx.sdk.XXXSDK;
import com.xxx.sdk.analytics.RoleSubmitter;
import com.xxx.sdk.base.Constants;
import com.xxx.sdk.base.PayParams;
import com.xxx.sdk.base.UserExtraData;
import com.xxx.sdk.inter.IPay;
import com.xxx.sdk.inter.IUser;
import com.xxx.sdk.log.XXXLog;
import com.xxx.sdk.verify.UOrder;
import com.xxx.sdk.verify.UToken;
import com.xxx.sdk.verify.XXXProxy;

import java.util.ArrayList;

/**
 * What the game calls. Server calls run on their own thread; the game's listener is answered on
 * the main thread. Result codes: 1, 2, 40, 41 init; 4, 5 login; 10, 11, 33, 34, 38, 39 pay;
 * 36, 37 bind.
 */
public class XXXPlatform {
    private static final String TAG = "XXXSDK";
    private static XXXPlatform instance;
    /**
     * Set by init; until then post drops every result, since it checks this first.
     */
    private XXXInitListener listener;

    private XXXPlatform() {
    }

    public static XXXPlatform getInstance() {
        if (instance == null) {
            instance = new XXXPlatform();
        }
        return instance;
    }

    private final IXXXSDKListener sdkListener = new IXXXSDKListener() {
        @Override
        public void onResult(int code, String msg) {
            // Codes outside these groups, 4 included, are only logged: a successful login reaches
            // the game through onAuthResult, not here.
            switch (code) {
                case 1: case 2: case 40: case 41:
                    post(() -> listener.onInitResult(code, msg));
                    break;
                case 5:
                    // A failed login code carries an empty UToken, so the game's listener still
                    // gets a non-null token.
                    post(() -> listener.onLoginResult(5, new UToken()));
                    break;
                case 10: case 11: case 33: case 34: case 38: case 39:
                    post(() -> listener.onPayResult(code, msg));
                    break;
                case 36: case 37:
                    // token() never returns null: with no kept token the game gets an empty one.
                    post(() -> listener.onBindResult(code, token()));
                    break;
                default:
                    XXXLog.d(TAG, "result " + code + " not passed on: " + msg);
            }
        }

        @Override
        public void onLoginResult(String data) {
            // The server check runs on a new thread, so XXXSDK.onAuthResult, which keeps an
            // accepted token and calls onAuthResult below, runs on that thread too.
            new Thread(() -> XXXSDK.getInstance().onAuthResult(XXXProxy.auth(data))).start();
        }

        @Override
        public void onAuthResult(UToken data) {
            // Same test XXXSDK uses to keep the token: suc with state 1 gives 4 and anything else
            // 5, so after a 4 getUToken returns this token.
            post(() -> listener.onLoginResult(data.isSuc() && data.getState() == 1 ? 4 : 5, data));
        }

        @Override
        public void onSwitchAccount(String data) {
            post(() -> listener.onSwitchAccount(XXXProxy.parseUTokenResult(data)));
        }

        @Override
        public void onSwitchAccount() {
            post(() -> listener.onSwitchAccount(new UToken()));
        }

        @Override
        public void onLogout() {
            post(() -> listener.onLogout());
        }

        @Override
        public void onBindResult(String data) {
            // Bind outcomes reach the game only through result codes 36 and 37; this data is just
            // logged.
            XXXLog.d(TAG, "bind result " + data);
        }

        @Override
        public void onUnbindResult(String data) {
            XXXLog.d(TAG, "unbind result " + data);
        }

        @Override
        public void onRealNameResult(String data) {
            post(() -> listener.onRealNameResult(data));
        }
    };

    private void post(Runnable r) {
        // Results that arrive before init sets a listener are dropped, not queued.
        if (listener != null) {
            XXXSDK.getInstance().runOnMainThread(r);
        }
    }

    private UToken token() {
        UToken t = XXXSDK.getInstance().getUToken();
        return t == null ? new UToken() : t;
    }

    private IUser user() {
        // Fetched on every call, so plugins rebuilt by a later XXXSDK.init are used.
        return (IUser) XXXSDK.getInstance().getPlugin(Constants.PLUGIN_TYPE_USER);
    }

    private IPay payPlugin() {
        return (IPay) XXXSDK.getInstance().getPlugin(Constants.PLUGIN_TYPE_PAY);
    }

    /**
     * Called from the game's onCreate: loads the SDK, then runs the channel's onCreate, which
     * starts it and reports init code 1 or 2.
     */
    public void init(Activity activity, XXXInitListener listener) {
        this.listener = listener;
        XXXSDK.getInstance().init(activity);
        XXXSDK.getInstance().addSDKListener(sdkListener);
        // sdkListener is registered just before this, so init codes reported during the channel's
        // onCreate reach the game.
        XXXSDK.getInstance().onCreate(null);
    }

    public void login(Activity activity) {
        // Recorded first, so the type is already set when the plugin's login runs.
        XXXSDK.getInstance().setLoginType("Default");
        user().login();
    }

    public void login(Activity activity, String type) {
        XXXSDK.getInstance().setLoginType(type);
        user().loginCustom(type);
    }

    public void logout() {
        user().logout();
    }

    /**
     * Creates the order on the XXX server first; the pay plugin then gets the order id and the
     * order's JSON as extension. Without an order the game gets pay result 11.
     */
    public void pay(Activity activity, PayParams params) {
        new Thread(() -> {
            // The order request runs on this new thread, and payPlugin() is fetched only later on
            // the main thread, so a pay plugin must be loaded by then.
            UOrder order = XXXProxy.getOrder(params);
            if (order == null) {
                // Goes through XXXSDK.onResult, so sdkListener's pay group hands code 11 to the
                // game.
                XXXSDK.getInstance().onResult(11, "get order failed");
                return;
            }
            params.setOrderID(order.getOrder());
            params.setExtension(order.getExtension());
            XXXSDK.getInstance().runOnMainThread(() -> payPlugin().pay(params));
        }).start();
    }

    /**
     * The user plugin gets the data; entering the game and a level-up are also reported to the XXX
     * server.
     */
    public void submitExtraData(UserExtraData data) {
        user().submitExtraData(data);
        // Context and URL are read on the caller's thread before the worker starts.
        Activity activity = XXXSDK.getInstance().getContext();
        String url = XXXSDK.getInstance().getServerURL();
        new Thread(() -> {
            if (data.getDataType() == UserExtraData.TYPE_ENTER_GAME) {
                RoleSubmitter.getInstance().submitRoleLogin(activity, url, data);
            } else if (data.getDataType() == UserExtraData.TYPE_LEVEL_UP) {
                RoleSubmitter.getInstance().submitRoleGrade(activity, url, data);
            }
        }).start();
    }

    public void exitSDK(XXXExitListener exitListener) {
        user().exit();
        // Posted whatever the channel's exit did, after the plugin's exit call returns.
        XXXSDK.getInstance().runOnMainThread(() -> exitListener.onGameExit());
    }

    public void bind(String type) {
        // Runs only when the plugin lists the method; otherwise just a log line is written and the
        // game gets no result.
        if (user().isSupportMethod("bind")) user().bind(type); else unsupported("bind");
    }

    public void unbind(String type) {
        if (user().isSupportMethod("unbind")) user().unbind(type); else unsupported("unbind");
    }

    public void querySkus(Activity activity, ArrayList<String> ids) {
        if (payPlugin().isSupportMethod("querySkus")) payPlugin().querySkus(ids); else unsupported("querySkus");
    }

    private void unsupported(String method) {
        XXXLog.d(TAG, method + " is not supported by this channel");
    }
}
