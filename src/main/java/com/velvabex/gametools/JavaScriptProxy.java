/*
 * Bridges a JavaScript game runtime and the Android host. The script side calls these static
 * methods, most marked @Keep, and they forward to login, ad, payment, storage, UI and device
 * helpers, returning plain values or JSON text. Results go back to the script as JavaScript source
 * strings passed through runJSCode to the single registered JSCodeRunner. Shared static state
 * holds the runner, a list of held code that gameIsReady runs once and then disables, and UseGA,
 * which changes how showModal reports back. Set the runner first, because runJSCode drops code
 * while no runner is set and the held list is empty.
 */
package com.velvabex.gametools;

import android.app.Activity;
import android.app.Dialog;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.os.Vibrator;
import android.util.DisplayMetrics;
import android.view.DisplayCutout;
import android.view.WindowInsets;
import android.widget.TextView;

import androidx.annotation.Keep;

import com.velvabex.gametools.ad.AdManager;
import com.velvabex.gametools.ad.RewardedVideoAd;
import com.velvabex.gametools.bugly.BuglyHelper;
import com.velvabex.gametools.extra.AntiAddiction;
import com.velvabex.gametools.extra.SDKManager;
import com.velvabex.gametools.iap.IAPManager;
import com.velvabex.gametools.login.LoginManager;
import com.velvabex.gametools.storage.GTStorage;
import com.velvabex.gametools.uitls.Logger;
import com.velvabex.gametools.uitls.UIUtils;
import com.velvabex.gametools.uitls.Utils;
import com.velvabex.gametools.user.GTUser;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Set;
import java.util.TimerTask;

import org.json.JSONException;
import org.json.JSONObject;

@SuppressWarnings("unused")
public final class JavaScriptProxy {

    /**
     * Receives each piece of JavaScript source to run, so the engine that hosts the script stays
     * outside this class.
     */
    public interface JSCodeRunner {
        void run(String jscode);
    }

    private static final String TAG = "JavaScriptProxy";
    /**
     * The one runner used by runJSCode and gameIsReady; it stays null until setJSCodeRunner is
     * called, and a later call replaces it.
     */
    private static JSCodeRunner JSCODE_RUNNER;
    /**
     * Code held back from the runner. It starts empty and becomes null once gameIsReady has
     * flushed it, or once runJSCode finds more than 20 entries in it; after that every call goes
     * straight to the runner.
     */
    private static List<String> JSCodes = new ArrayList<>();
    /**
     * Set to true by gameIsReady and never reset here; showModal reads it to pick the positional
     * callback form instead of the JSON form.
     */
    private static boolean UseGA = false;

    private JavaScriptProxy() {
        throw new AssertionError("");
    }

    public static void setJSCodeRunner(JSCodeRunner runner) {
        JSCODE_RUNNER = runner;
    }

    /**
     * When the held list is null or empty, the code goes straight to the runner, or is discarded
     * if none is set. Otherwise it is appended, and a 21st entry makes the whole list, its entries
     * included, be dropped by setting it to null.
     */
    public static void runJSCode(String jsCode) {
        if (JSCodes == null || JSCodes.isEmpty()) {
            if (JSCODE_RUNNER != null) {
                JSCODE_RUNNER.run(jsCode);
            }
        } else {
            JSCodes.add(jsCode);
            if (JSCodes.size() > 20) {
                JSCodes = null;
            }
        }
    }

    @Keep
    public static String gameIsReady() {
        // Set before the flush, so any modal answered from now on uses callJSCallback.
        UseGA = true;
        if (JSCodes != null) {
            // Each held entry is run in order, but only while a runner is set. The list is cleared
            // and nulled either way, so entries held while no runner was set are lost.
            for (String code : JSCodes) {
                if (JSCODE_RUNNER != null) {
                    Logger.d(TAG, "run JS CODE:%s", code);
                    JSCODE_RUNNER.run(code);
                }
            }
            JSCodes.clear();
            JSCodes = null;
        }

        // Once startGame reports back, its boolean is ignored and the script's afterSplashAd hook
        // runs. If the held list is still present, that code is appended to it instead of being
        // run.
        GTCore.getInstance().startGame(aBoolean -> runJSCode("AppProxy.afterSplashAd();console.log('Splash is end.');"));

        return "Android";
    }

    @SuppressWarnings("RawUseOfParameterized")
    public static void callJSCallback(String callbackKey, Object[] args) {
        // Builds a comma-led argument list. For key "k" and args {"a", 3, true} the result is
        // AppProxy.PROXY.callCallback("k","a",3,true). Strings go between double quotes as they
        // are, and other objects, JSONObject among them, use toString, so a JSONObject becomes a
        // JSON literal. A null element reaches toString and throws NullPointerException.
        StringBuilder builder = new StringBuilder();
        if (args != null) {
            for (Object arg : args) {
                builder.append(",");
                if (arg instanceof String) {
                    builder.append("\"").append(arg).append("\"");
                } else if (arg instanceof Number) {
                    builder.append(arg.toString());
                } else if (arg instanceof Boolean) {
                    builder.append(((Boolean) arg) ? "true" : "false");
                } else {
                    builder.append(arg.toString());
                }
            }
        }
        runJSCode("AppProxy.PROXY.callCallback(\"" + callbackKey + "\"" + builder + ")");
    }

    public static void callJSCallbackWithJson(String callbackKey, JSONObject data) {
        // The call reads gt.native.invokeCallback('key',true,'json'). The success flag is always
        // true, the key is inserted unescaped, and the JSON text goes through quoted so it
        // survives inside the single-quoted literal. A null data throws NullPointerException.
        runJSCode(String.format("gt.native.invokeCallback('%s',true,'%s')", callbackKey, quoted(data.toString())));
    }

    /** Escapes backslashes and single quotes, so the text reads back whole from a '...' string. */
    private static String quoted(String text) {
        // Backslashes are doubled before quotes are escaped, so the backslash added in front of
        // each quote is not doubled again. For example, a'b\c becomes a\'b\\c.
        return text.replace("\\", "\\\\").replace("'", "\\'");
    }

    @SuppressWarnings("unused")
    @Keep
    public static String getPlatform() {
        Logger.d(TAG, "game is launch");

        // Returns "Android" at once and calls gameIsReady on the main thread about 100 ms later.
        // TimerTask is used only as the Runnable that postDelayed needs.
        new Handler(Looper.getMainLooper()).postDelayed(new TimerTask() {
            @Override
            public void run() {
                gameIsReady();
            }
        }, 100);

        return "Android";
    }

    @Keep
    public static boolean isPolicyOk() {
        // Switching on a String throws NullPointerException if dc is null.
        String dc = getDistributionChannel();
        //这些渠道跳过协议检查
        switch (dc) {
            case "XiaoQi":
            case "AiQu":
            case "YiYuanGou":
                return true;
            default:
                // Every other channel, the empty string included, needs a stored PRIVACY_POLICY
                // flag, and it counts as false until one is saved.
                return GTStorage.getStorage("PRIVACY_POLICY", false);
        }
    }

    @Keep
    public static String getDistributionChannel() {
        return GTStorage.getStorage("INTERNAL_DISTRIBUTION_CHANNEL", "");
    }

    @Keep
    public static void exitApplication() {
        Utils.exitApplication();
    }

    @Keep
    public static void login(final String method) {
        Logger.d(TAG, "try login with method: %s", method);
        // The result arrives through the callback, possibly later and on another thread, and is
        // sent to the script through AppProxy.onCallback instead of being returned.
        LoginManager.login(method, (success, loginResult) -> {
            // This log serializes loginResult before loginData is blanked, so the log holds the
            // full result.
            Logger.d(TAG, "login with method: %s %s result:%s", method, (success ? "success" : "fail"), Utils.toJson(loginResult));

            if (success) {
                // The open id is kept only on success, so a failed login leaves any earlier
                // GTUser.OpenID in place.
                GTUser.OpenID = loginResult.openid;
            }

            JSONObject jsonObject = new JSONObject();
            try {
                jsonObject.put("success", success);
                if (loginResult != null) {
                    // loginData is emptied on the result object itself before it is serialized, so
                    // the script never receives it, and the caller's object is changed too.
                    loginResult.loginData = "";
                }
                // A null result is sent as an empty object, so the script always finds a "result"
                // key.
                jsonObject.put("result", loginResult != null ? new JSONObject(Utils.toJson(loginResult)) : new JSONObject());
            } catch (JSONException e) {
                e.printStackTrace(System.out);
            }
            JavaScriptProxy.runJSCode(String.format(Locale.CHINA, "AppProxy.onCallback('NativeLoginCallback','%s')", quoted(jsonObject.toString())));
        });
    }

    @Keep
    public static void logout() {
        LoginManager.logout();
    }

    @Keep
    public static void setUserId(String velvabexUserId) {
        Logger.d(TAG, "setUserId:" + velvabexUserId);
        // Stored in GTUser for later use by syncUserData, then passed to BuglyHelper along with
        // the stored distribution channel.
        GTUser.UserID = velvabexUserId;
        BuglyHelper.setUserId(velvabexUserId);
        BuglyHelper.setChannel(getDistributionChannel());

        // The anti-addiction check is started with an empty callback, so its outcome is not
        // reported back to the script here.
        AntiAddiction.checkPlayerID(() -> {

        });
    }

    @Keep
    @SuppressWarnings("unused")
    public static boolean isRewardVideoAdReady() {
        return AdManager.isRewardVideoAdReady();
    }

    public static String getLanguage() {
        Locale local = Locale.getDefault();
        // Builds language-country from the default locale, such as "zh-CN". Locale.CHINA only
        // selects the formatting rules, and an empty country gives a text like "en-".
        return String.format(Locale.CHINA, "%s-%s", local.getLanguage(), local.getCountry());
    }

    @Keep
    public static void showRewardVideoAd(String adPosId, String callBackKey) {
        Logger.d("Proxy", "try to show reward video ad. callbackkey:%s", callBackKey);
        // adPosId is not passed on; AdManager is asked for a rewarded video without any position.
        AdManager.showRewardVideoAd(new RewardedVideoAd.AdListener() {
            @Override
            public void onResult(boolean result, boolean show, int ecpm) {
                Logger.d(TAG, "激励视频回调：%b %b %d", result, show, ecpm);

                // The payload always has errorCode 0 and an empty errorMsg. The flags that matter
                // are shown (the ad was displayed) and reward (it earned the reward), plus the
                // reported ecpm.
                JSONObject jsonObject = new JSONObject();
                try {
                    jsonObject.put("shown", show);
                    jsonObject.put("reward", result);
                    jsonObject.put("errorCode", 0);
                    jsonObject.put("errorMsg", "");
                    jsonObject.put("ecpm", ecpm);
                } catch (JSONException e) {
                    e.printStackTrace();
                }

                // The JSONObject is passed as an argument, so callJSCallback writes it as a bare
                // JSON literal, for example callCallback("key",{"shown":true,...}).
                JavaScriptProxy.callJSCallback(callBackKey, new Object[]{jsonObject});

                // A toast follows only when no ad was shown, in Chinese when the language text
                // contains "zh" and in English otherwise.
                if (!show) {
                    if (getLanguage().contains("zh")) {
                        showToast("暂无合适的广告，请稍后再试");
                    } else {
                        showToast("No ads, please try again later.");
                    }
                }
            }
        });
    }

    @Keep
    public static void showToast(String msg) {
        // Text starting with "{" is read as JSON and only its "title" is shown. If parsing fails,
        // or "title" is absent, the exception is printed and the raw text is shown. A null msg
        // throws NullPointerException.
        if (msg.startsWith("{")) {
            try {
                msg = new JSONObject(msg).getString("title");
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        if (msg.equalsIgnoreCase("下单失败")) {
            // This one message also sends an empty console.log to the script before the toast is
            // shown.
            JavaScriptProxy.runJSCode("console.log()");
        }

        int duration = 1500;

        UIUtils.showToast(msg, duration);
    }

    @Keep
    public static void showToast(String title, int duration) {
        UIUtils.showToast(title, duration);
    }

    @Keep
    @SuppressWarnings("unused")
    public static void showModal(String title, String content, String showCancel, String cancelText) {
        // The user's choice is ignored; the no-callback form only displays the modal.
        UIUtils.showModal(title, content, showCancel, cancelText, confirm -> {

        });
    }

    @SuppressWarnings("unused")
    @Keep
    public static void showModal(String title, String content, String showCancel, String cancelText, final String callbackKey) {
        Logger.d("Proxy", "showModal " + content);

        UIUtils.showModal(title, content, showCancel, cancelText, confirm -> {
            // Once the game has reported ready, the answer goes positionally as (confirm,
            // !confirm), such as callCallback("key",true,false). Before that it goes as a JSON
            // object {confirm, cancel} through invokeCallback.
            if (UseGA) {
                callJSCallback(callbackKey, new Object[]{confirm, !confirm});
            } else {
                JSONObject obj = new JSONObject();
                try {
                    obj.put("confirm", confirm);
                    obj.put("cancel", !confirm);
                } catch (JSONException ex) {
                    ex.printStackTrace(System.out);
                }
                callJSCallbackWithJson(callbackKey, obj);
            }
        });
    }

    @Keep
    public static void showLoading(String title) {
        UIUtils.showLoading(title);
    }

    @Keep
    public static void hideLoading() {
        UIUtils.hideLoading();
    }

    /**
     * This and the other bodies that follow through updateAPK are empty, so those calls are
     * accepted and do nothing.
     */
    @Keep
    public static void showBanner(String adPosId) {
    }

    @Keep
    public static void hideBanner() {
    }

    @Keep
    public static void showInterstitialAd() {
    }

    @Keep
    public static void showFullScreenVideoAd() {
    }

    @Keep
    public static void showNativeAd(String adPosId) {
    }

    @Keep
    public static void hideNativeAd() {
    }

    @Keep
    public static void sendEvent(String event, String param) {
    }

    @Keep
    public static void vibrateShort() {
        //短振动
        Vibrator vibrator = (Vibrator) GTCore.getInstance().getMainActivityManager().getMainActivity().getSystemService(Context.VIBRATOR_SERVICE);  //调用震动
        // Needs the main activity to be present; the service is looked up on each call rather than
        // kept.
        vibrator.vibrate(15); //振动，vibrate为震动时长，参数单位是ms，不是s
    }

    @Keep
    public static void vibrateLong() {
        //长振动
        Vibrator vibrator = (Vibrator) GTCore.getInstance().getMainActivityManager().getMainActivity().getSystemService(Context.VIBRATOR_SERVICE);  //调用震动
        vibrator.vibrate(400);
    }

    @Keep
    public static void vibrate(int time) {
        //按指定时长振动
        Vibrator vibrator = (Vibrator) GTCore.getInstance().getMainActivityManager().getMainActivity().getSystemService(Context.VIBRATOR_SERVICE);  //调用震动
        // The int duration is widened to the long that Vibrator.vibrate takes.
        vibrator.vibrate(time);
    }

    @Keep
    public static void updateAPK(String adPosId) {
    }

    @Keep
    public static void setClipboardData(String text) {
        //获取剪贴板管理器：
        ClipboardManager cm = (ClipboardManager) GTCore.getInstance().getMainActivityManager().getMainActivity().getSystemService(Context.CLIPBOARD_SERVICE);
        // 创建普通字符型ClipData
        ClipData mClipData = ClipData.newPlainText("simple text", text);
        // 将ClipData内容放到系统剪贴板里。
        cm.setPrimaryClip(mClipData);
    }

    @Keep
    public static String getClipboardData() {
        ClipboardManager cm = (ClipboardManager) GTCore.getInstance().getMainActivityManager().getMainActivity().getSystemService(Context.CLIPBOARD_SERVICE);
        ClipData clipData = cm.getPrimaryClip();
        // Only the first clip item is read. An empty or absent clip, or one without text, gives "".
        if (clipData != null && clipData.getItemCount() > 0) {
            CharSequence text = clipData.getItemAt(0).getText();
            return text != null ? text.toString() : "";
        }
        return "";
    }

    @Keep
    public static void setStorage(String name, boolean value) {
        // The typed setStorage and getStorage overloads differ only in value type, and each
        // forwards to GTStorage's matching overload under the same name key.
        GTStorage.setStorage(name, value);
    }

    @Keep
    public static boolean getStorage(String name, boolean defaultValue) {
        return GTStorage.getStorage(name, defaultValue);
    }

    @Keep
    public static void setStorage(String name, String value) {
        GTStorage.setStorage(name, value);
    }

    @Keep
    public static String getStorage(String name, String defaultValue) {
        return GTStorage.getStorage(name, defaultValue);
    }

    @Keep
    public static void setStorage(String name, int value) {
        GTStorage.setStorage(name, value);
    }

    @Keep
    public static int getStorage(String name, int defaultValue) {
        return GTStorage.getStorage(name, defaultValue);
    }

    @Keep
    public static void setStorage(String name, float value) {
        GTStorage.setStorage(name, value);
    }

    @Keep
    public static float getStorage(String name, float defaultValue) {
        return GTStorage.getStorage(name, defaultValue);
    }

    @Keep
    public static void setStorage(String name, long value) {
        GTStorage.setStorage(name, value);
    }

    @Keep
    public static long getStorage(String name, long defaultValue) {
        return GTStorage.getStorage(name, defaultValue);
    }

    @Keep
    public static void setStorage(String name, Set<String> value) {
        GTStorage.setStorage(name, value);
    }

    @Keep
    public static Set<String> getStorage(String name, Set<String> defaultValue) {
        return GTStorage.getStorage(name, defaultValue);
    }

    @Keep
    public static String getPackageName() {
        // Read from the main activity, so it needs that activity to exist when called.
        return GTCore.getInstance().getMainActivityManager().getMainActivity().getPackageName();
    }

    @Keep
    public static String getAppId() {
        return GTStorage.getStorage("INTERNAL_STORAGE_APPID", "");
    }

    @SuppressWarnings("RawUseOfParameterized")
    @Keep
    public static String getLaunchOptions() {
        // Same result as getLaunchOptionsSync; both build the JSON afresh on every call.
        return getLaunchOptionsSync();
    }

    @SuppressWarnings("RawUseOfParameterized")
    @Keep
    public static String getLaunchOptionsSync() {
        JSONObject object = new JSONObject();
        try {
            // The extra info from SDKManager becomes the "query" object, and appId, channel and
            // distributionChannel are written into it, replacing any keys of the same name.
            JSONObject query = SDKManager.getExtraInfo();
            query.put("appId", GTStorage.getStorage("INTERNAL_STORAGE_APPID", ""));
            query.put("channel", GTUser.LaunchChannel);
            query.put("distributionChannel", GTStorage.getStorage("INTERNAL_DISTRIBUTION_CHANNEL", ""));
            object.put("query", query);
            // scene is always 0. The result looks like {"query":{...,"appId":...},"scene":0}. If a
            // put fails, whatever was built so far is returned.
            object.put("scene", 0);
        } catch (JSONException ex) {
            ex.printStackTrace(System.out);
        }
        Logger.d("Proxy", "LaunchOption:" + object.toString());
        return object.toString();
    }

    @SuppressWarnings("RawUseOfParameterized")
    @Keep
    public static String getSystemInfoSync() {
        JSONObject object = new JSONObject();
        try {
            Activity activity = GTCore.getInstance().getMainActivityManager().getMainActivity();
            final DisplayMetrics dm = activity.getResources().getDisplayMetrics();
            int w = dm.widthPixels;
            int h = dm.heightPixels;
            object.put("SDKVersion", "1.0.0");
            object.put("brand", Build.BRAND); // 设备品牌
            object.put("model", Build.MODEL);
            // pixelRatio is fixed at 1 and statusBarHeight at 0, and the window size is the whole
            // screen size, so the script receives raw pixel dimensions.
            object.put("pixelRatio", 1); // 设备像素比
            object.put("platform", "Android"); // 操作系统
            object.put("screenHeight", h); // 屏幕高度
            object.put("screenWidth", w); //屏幕宽度
            object.put("statusBarHeight", 0); //状态栏的高度
            object.put("system", "Android"); //操作系统及版本
            object.put("version", "");
            object.put("windowHeight", h); //可使用窗口高度
            object.put("windowWidth", w); // 可使用窗口宽度
            object.put("appName", ""); // 手机app name
            // 刘海屏信息
            JSONObject safeObject = new JSONObject();
            safeObject.put("left", 0);
            safeObject.put("right", 0);
            safeObject.put("top", 0);
            safeObject.put("bottom", 0);
            safeObject.put("width", w);
            safeObject.put("height", h);
            // android P以上才能获取具体信息
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
                WindowInsets windowInsets = activity.getWindow().getDecorView().getRootWindowInsets();
                if (windowInsets != null) {
                    // 切刘海屏幕
                    DisplayCutout cutout = windowInsets.getDisplayCutout();
                    if (cutout != null) {
                        safeObject.put("left", cutout.getSafeInsetLeft());
                        safeObject.put("right", cutout.getSafeInsetRight());
                        safeObject.put("top", cutout.getSafeInsetTop());
                        safeObject.put("bottom", cutout.getSafeInsetBottom());
                        // The safe size is the screen minus opposite insets. For example, a
                        // 1080x2340 screen with an 80 px top inset and no others gives width 1080
                        // and height 2260.
                        safeObject.put("width", w - cutout.getSafeInsetLeft() - cutout.getSafeInsetRight());
                        safeObject.put("height", h - cutout.getSafeInsetTop() - cutout.getSafeInsetBottom());
                    }
                }
            }
            object.put("safeArea", safeObject);
            object.put("distributionChannel", GTStorage.getStorage("INTERNAL_DISTRIBUTION_CHANNEL", ""));
        } catch (JSONException ex) {
            ex.printStackTrace(System.out);
        }
        Logger.d("Proxy", "SystemInfo:" + object.toString());
        return object.toString();
    }

    /////// Next : Callback //////////////////////

    @Keep
    public static void sendPayResult(boolean success, int coin) {
        // Formats as GA.IAP.onPayResult(true,100) for success and 100 coins, then emits the game's
        // show event as a second, separate piece of script.
        runJSCode(String.format(Locale.CHINA, "GA.IAP.onPayResult(%s,%d)", success ? "true" : "false", coin));
        runJSCode("cc.game.emit(cc.game.EVENT_SHOW)");
    }

    // account logout
    @Keep
    public static void onAccountLogout() {
        runJSCode("AppProxy.onAccountLogout()");
    }

    /**
     * False until the startGame callback from startNativeInitialize sets it. isNativeInitialize
     * only reads it, so the script must poll it.
     */
    private static boolean NativeInitializeResult = false;

    @Keep
    public static void startNativeInitialize(String aesKey) {
        // The key is stored before startGame runs, so it is available to whatever startGame
        // triggers.
        GTUser.AESKEY = aesKey;

        GTCore.getInstance().startGame(aBoolean -> {
            NativeInitializeResult = aBoolean;
        });
    }

    @Keep
    public static boolean isNativeInitialize() {
        return NativeInitializeResult;
    }

    @Keep
    public static void showCADPATip() {
        final Activity activity = GTCore.getInstance().getGameActivity();
        // Dialog work must run on the UI thread; TimerTask only serves as the Runnable. The game
        // activity must not be null.
        activity.runOnUiThread(new TimerTask() {
            @Override
            public void run() {
                final Dialog dialog = new Dialog(activity, R.style.custom_dialog);

                dialog.setContentView(R.layout.dialog_cadpa);
                // The dialog cannot be cancelled by back or by an outside touch, so the close
                // button is the only way to dismiss it.
                dialog.setCancelable(false);
                dialog.setCanceledOnTouchOutside(false);
                dialog.show();

                TextView content = dialog.findViewById(R.id.content);

                // A text saved under INTERNAL_CADPA_TIP replaces the built-in text shown by
                // default.
                content.setText(GTStorage.getStorage("INTERNAL_CADPA_TIP", "1）本游戏是一款玩法简单的合成类游戏，适用于16周岁及以上用户，建议未成年人在家长监护下使用游戏产品。\n2）本游戏基于架空的故事背景和幻想世界观，画面色彩鲜明，配乐明快，设置有两千多段主线剧情。游戏中虚构了部分角色及相关的人物，需要玩家通过合成完成顾客需要的订单获取金币，重建大火烧毁的餐厅；游戏能够锻炼手眼协调能力，益智益脑，适合大部分人日常放松游玩。\n3）根据国家相关要求，游戏中有实名认证系统，未通过实名认证的用户不可进入游戏；认证为未成年的用户除周五、周六、周日及法定节假日每日20时至21时外其他时间均不可进入游戏。\n4）本游戏以餐厅美食为主题，能够辅助培养玩家的手眼协调能力，有助于培养玩家简单的日常生活技能。游戏玩法简单，画面可爱，能够给玩家积极愉悦的情绪体验，增强玩家的自信心"));
                TextView btnClose = dialog.findViewById(R.id.btn_close);
                btnClose.setOnClickListener(view -> dialog.dismiss());
            }
        });
    }


    @Keep
    public static void loginWithMethod(String method) {
        Logger.d(TAG, "try login with method: %s", method);
        LoginManager.login(method, (success, loginResult) -> {
            Logger.d(TAG, "login result:%s %s", (success ? "success" : "fail"), Utils.toJson(loginResult));

            // Unlike login, this callback uses loginResult without a null check, so it needs a
            // non-null result. Its code is forced to "0" whatever the outcome, and success carries
            // the real result.
            loginResult.code = "0";
            JSONObject object = new JSONObject();
            try {
                object.put("success", success);
                loginResult.loginData = "";
                object.put("result", new JSONObject(Utils.toJson(loginResult)));
            } catch (JSONException ex) {
                ex.printStackTrace(System.out);
            }

            // The two console lines print script-side version data before the login result is
            // delivered through invokeCallback.
            JavaScriptProxy.runJSCode("console.log(gt.common.Version)");
            JavaScriptProxy.runJSCode("console.log(gt.common.BuildTime)");
            JavaScriptProxy.callJSCallbackWithJson("NativeLoginCallback", object);
        });
    }

    @Keep
    public static String syncUserData() {
        JSONObject object = new JSONObject();
        try {
            // org.json drops a key whose value is null on put, so unset GTUser fields are missing
            // from the output rather than null. userGroup is always empty.
            object.put("openid", GTUser.OpenID);
            object.put("token", GTUser.VelvabexToken);
            object.put("userId", GTUser.UserID);
            object.put("headicon", GTUser.Avatar);
            object.put("nickname", GTUser.NickName);
            object.put("userGroup", "");
            object.put("taUserId", GTUser.TAUserId);
        } catch (JSONException ex) {
            ex.printStackTrace(System.out);
        }
        return object.toString();
    }

    @Keep
    public static boolean hasTicket() {
        // Only checks that the key exists; a stored empty value still counts as a ticket.
        return GTStorage.containsKey("VELVABEX_USER_TICKET");
    }

    @Keep
    public static void payWithMethod(String method, int amount) {
        IAPManager.payWithMethod(method, amount);
    }

    @Keep
    public static void showPayMethod(String callbackkey, String enablePayMethods) {
        // Only the data reaches the script: the success flag from the chooser is not passed on,
        // and invokeCallback always sends true.
        IAPManager.showPayMethodChoose(enablePayMethods, (success, javascriptData) -> callJSCallbackWithJson(callbackkey, javascriptData));
    }
}
