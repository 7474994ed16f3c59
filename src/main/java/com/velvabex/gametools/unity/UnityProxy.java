/*
 * Static bridge that a Unity game calls for startup, login, rewarded ads, the CADPA age-rating
 * dialog, payments and analytics. Most methods take strings from the game, parse them into
 * JSONObjects and forward them to the SDK managers. When a string fails to parse, the error is
 * printed and the call is dropped. Results go back through NativeCallback, either as a boolean or
 * as a JSON string. The only state kept here is the map of pay-result listeners, which links
 * onPayResult to offPayResult.
 */
package com.velvabex.gametools.unity;

import android.app.Activity;
import android.app.Dialog;
import android.widget.TextView;

import com.velvabex.gametools.GTCore;
import com.velvabex.gametools.R;
import com.velvabex.gametools.ad.AdManager;
import com.velvabex.gametools.ad.RewardedVideoAd;
import com.velvabex.gametools.analytics.DynamicPropertiesHandler;
import com.velvabex.gametools.analytics.GTAnalytics;
import com.velvabex.gametools.analytics.StringDynamicPropertiesHandler;
import com.velvabex.gametools.extra.BoolCallback;
import com.velvabex.gametools.extra.NativeCallback;
import com.velvabex.gametools.iap.IAPManager;
import com.velvabex.gametools.login.LoginManager;
import com.velvabex.gametools.storage.GTStorage;
import com.velvabex.gametools.uitls.Logger;
import com.velvabex.gametools.uitls.Utils;

import java.util.HashMap;
import java.util.Map;
import java.util.TimerTask;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * @brief 提供Unity所需的中转接口
 */
public class UnityProxy {

    private static final String TAG = "UnityProxy";

    /**
     * The pay-result listener registered for each NativeCallback, so offPayResult can remove it.
     */
    private static final Map<NativeCallback, BoolCallback> PAY_RESULT_LISTENERS = new HashMap<>();

    /**
     * @brief 初始化
     * @param callback 回调方法
     */
    public static void init(NativeCallback callback) {
        // The boolean from startGame is passed straight to the game's OnBoolResult, so the game
        // learns only whether startup succeeded.
        GTCore.getInstance().startGame(success -> callback.OnBoolResult(success));
    }

    /**
     * @brief 查询支持的登录方式
     * @return 结果
     */
    public static String[] queryAvailableLoginMethod() {
        return LoginManager.queryAvailableMethod();
    }

    /**
     * @brief 发起登录
     * @param method 登录方式
     * @param callback 回调方法
     */
    public static void login(String method, NativeCallback callback) {
        // Both branches answer with the same shape, {"success": bool, "result": object}. The first
        // branch is taken only when success is true and the result carries a non-empty openid.
        LoginManager.login(method, (success, result) -> {
            Logger.d(TAG, "login with method: %s %s result:%s", method, success?"success":"fail", Utils.toJson(result));
            if (success && result.openid != null && !result.openid.isEmpty()) {
                JSONObject obj = new JSONObject();
                try {
                    obj.put("success", success);
                    // The result is serialized with Utils.toJson and parsed again so that it nests
                    // as an object rather than a quoted string. A JSONException here leaves obj
                    // with only what was already put, for example just "success".
                    JSONObject data = new JSONObject(Utils.toJson(result));
                    obj.put("result", data);
                } catch (JSONException e) {
                    e.printStackTrace(System.out);
                }
                callback.OnStringResult(obj.toString());
            } else {
                JSONObject obj = new JSONObject();
                try {
                    obj.put("success", success);
                    // A null result becomes an empty object, so a failed login without a result
                    // sends {"success":false,"result":{}}.
                    JSONObject data = result == null ? new JSONObject() : new JSONObject(Utils.toJson(result));
                    obj.put("result", data);
                } catch (JSONException e) {
                    e.printStackTrace(System.out);
                }
                callback.OnStringResult(obj.toString());
            }
        });
    }

    /**
     * @brief 显示激励视频广告
     * @param tag 广告标识，随事件上报
     * @param callback 回调方法
     */
    public static void showRewardVideoAd(String tag, NativeCallback callback) {
        Logger.d(TAG, "try to show reward video ad.");
        AdManager.showRewardVideoAd(new RewardedVideoAd.AdListener() {
            @Override
            public void onResult(boolean success, boolean isLoaded, int ecpm) {
                Logger.d(TAG, "激励视频回调：%b %b %d", success, isLoaded, ecpm);
                JSONObject adData = new JSONObject();
                try {
                    adData.put("tag", tag);
                } catch (JSONException e) {
                    e.printStackTrace(System.out);
                }
                // success means the reward was earned, so it is tracked as VideoAdEnded. Every
                // other outcome, including isLoaded true with success false, is tracked as
                // VideoAdClosed, both carrying the caller's tag.
                if (success) {
                    GTAnalytics.track("VideoAdEnded", adData);
                } else {
                    GTAnalytics.track("VideoAdClosed", adData);
                }
                // errorCode and errorMsg are fixed at 0 and an empty string, so the game tells
                // outcomes apart only by shown (isLoaded), reward (success) and ecpm.
                JSONObject result = new JSONObject();
                try {
                    result.put("shown", isLoaded);
                    result.put("reward", success);
                    result.put("errorCode", 0);
                    result.put("errorMsg", "");
                    result.put("ecpm", ecpm);
                } catch (JSONException e) {
                    e.printStackTrace(System.out);
                }
                callback.OnStringResult(Utils.toJson(result));
            }
        });
    }

    /**
     * @brief 显示CADPA适龄提示框
     */
    public static void showCADPATip() {
        Activity activity = GTCore.getInstance().getGameActivity();
        // runOnUiThread needs a Runnable. TimerTask implements Runnable and is used here only in
        // that role; it is never scheduled on a Timer.
        activity.runOnUiThread(new TimerTask() {
            @Override
            public void run() {
                Dialog dlg = new Dialog(activity, R.style.custom_dialog);
                dlg.setContentView(R.layout.dialog_cadpa);
                // The back button and touches outside the dialog both leave it open, so the close
                // button wired below is the only way to dismiss it.
                dlg.setCancelable(false);
                dlg.setCanceledOnTouchOutside(false);
                dlg.show();
                TextView tips = dlg.findViewById(R.id.content);
                // The value stored under INTERNAL_CADPA_TIP is shown, and the built-in four-point
                // text is passed as the fallback.
                tips.setText(GTStorage.getStorage("INTERNAL_CADPA_TIP",
                        "1）本游戏是一款玩法简单的合成类游戏，适用于16周岁及以上用户，建议未成年人在家长监护下使用游戏产品。\n"
                        + "2）本游戏基于架空的故事背景和幻想世界观，画面色彩鲜明，配乐明快，设置有两千多段主线剧情。游戏中虚构了部分角色及相关的人物，需要玩家通过合成完成顾客需要的订单获取金币，重建大火烧毁的餐厅；游戏能够锻炼手眼协调能力，益智益脑，适合大部分人日常放松游玩。\n"
                        + "3）根据国家相关要求，游戏中有实名认证系统，未通过实名认证的用户不可进入游戏；认证为未成年的用户除周五、周六、周日及法定节假日每日20时至21时外其他时间均不可进入游戏。\n"
                        + "4）本游戏以餐厅美食为主题，能够辅助培养玩家的手眼协调能力，有助于培养玩家简单的日常生活技能。游戏玩法简单，画面可爱，能够给玩家积极愉悦的情绪体验，增强玩家的自信心"));
                TextView btnClose = dlg.findViewById(R.id.btn_close);
                btnClose.setOnClickListener(v -> {
                    dlg.dismiss();
                });
            }
        });
    }

    /**
     * @brief 请求支付
     * @param payContent 支付所需参数
     */
    public static void requestPay(String payContent) {
        IAPManager.requestOrderAndPay(payContent);
    }

    /**
     * @brief 监听支付状态
     * @param callback 回调方法
     */
    public static void onPayResult(NativeCallback callback) {
        // computeIfAbsent returns the same BoolCallback every time one NativeCallback is
        // registered, so offPayResult can hand IAPManager the very object it received here. A
        // fresh method reference per call would be a different object.
        IAPManager.listenOnPayResult(PAY_RESULT_LISTENERS.computeIfAbsent(callback, c -> c::OnBoolResult));
    }

    /**
     * @brief 停止监听支付状态
     * @param callback 回调方法
     */
    public static void offPayResult(NativeCallback callback) {
        // remove drops the pairing and returns the listener registered earlier. For a callback
        // that was never registered it returns null, and that null is what gets passed on.
        IAPManager.stopListenOnPayResult(PAY_RESULT_LISTENERS.remove(callback));
    }

    /**
     * @brief 设置默认事件参数
     * @param properties 参数
     */
    public static void setDefaultProperties(String properties) {
        try {
            // Invalid JSON is printed and no default properties are set; earlier defaults are left
            // as they were.
            GTAnalytics.setDefaultProperties(new JSONObject(properties));
        } catch (JSONException e) {
            e.printStackTrace(System.out);
        }
    }

    /**
     * @brief 设置动态事件参数
     * @param handler 回调接口
     */
    public static void setDynamicProperties(StringDynamicPropertiesHandler handler) {
        GTAnalytics.setDynamicProperties(new DynamicPropertiesHandler() {
            @Override
            public JSONObject getDynamicSuperProperties() {
                try {
                    // The handler is called and its string parsed each time analytics asks for
                    // dynamic properties. A malformed string yields an empty object instead of an
                    // exception.
                    return new JSONObject(handler.GetDynamicProperties());
                } catch (JSONException e) {
                    e.printStackTrace(System.out);
                }
                return new JSONObject();
            }
        });
    }

    /**
     * @brief 设置用户属性
     * @param properties 参数
     */
    public static void setUserProperties(String properties) {
        try {
            // As with the other property setters, a malformed string means nothing is forwarded to
            // GTAnalytics.
            GTAnalytics.setUserProperties(new JSONObject(properties));
        } catch (JSONException e) {
            e.printStackTrace(System.out);
        }
    }

    /**
     * @brief 首次设置用户属性
     * @param properties 参数
     */
    public static void setUserFirstProperties(String properties) {
        try {
            GTAnalytics.setUserFirstProperties(new JSONObject(properties));
        } catch (JSONException e) {
            e.printStackTrace(System.out);
        }
    }

    /**
     * @brief 累加用户属性
     * @param properties 参数
     */
    public static void addUserProperties(String properties) {
        try {
            GTAnalytics.addUserProperties(new JSONObject(properties));
        } catch (JSONException e) {
            e.printStackTrace(System.out);
        }
    }

    /**
     * @brief 追加用户属性
     * @param properties 参数
     */
    public void appendUserProperties(String properties) {
        try {
            GTAnalytics.appendUserProperties(new JSONObject(properties));
        } catch (JSONException e) {
            e.printStackTrace(System.out);
        }
    }

    /**
     * @brief 去重追加用户属性
     * @param properties 参数
     */
    public void uniqAppendUserProperties(String properties) {
        try {
            GTAnalytics.uniqAppendUserProperties(new JSONObject(properties));
        } catch (JSONException e) {
            e.printStackTrace(System.out);
        }
    }

    /**
     * @brief 事件计时器
     * @param event 事件
     */
    public static void timeEvent(String event) {
        GTAnalytics.timeEvent(event);
    }

    /**
     * @brief 上报事件
     * @param event 事件
     * @param properties 参数
     */
    public static void track(String event, String properties) {
        try {
            // A malformed properties string drops the whole event; it is not sent without
            // properties.
            GTAnalytics.track(event, new JSONObject(properties));
        } catch (JSONException e) {
            e.printStackTrace(System.out);
        }
    }

    /**
     * @brief 上报首事件
     * @param event 事件
     * @param properties 参数
     */
    public static void trackFirst(String event, String properties) {
        try {
            // As in track, bad JSON means the first-time event is not reported at all.
            GTAnalytics.trackFirst(event, new JSONObject(properties));
        } catch (JSONException e) {
            e.printStackTrace(System.out);
        }
    }
}
