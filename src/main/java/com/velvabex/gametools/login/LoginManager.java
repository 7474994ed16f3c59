/*
 * Keeps a name-keyed registry of LoginAdapter instances and runs every login through it. login
 * first tries a stored ticket. Without one, it shows the chooser dialog for "Default" or delegates
 * to the named adapter, and fastLogin exchanges any successful adapter result carrying an openid,
 * ticket or login code with the server through GTUser.preregist. fastLogin then fills the
 * LoginResult, notifies SDKManager, records analytics and calls the caller back. The chooser
 * dialog also runs an SMS flow: fetchPhoneCode sends a code, checkPhoneCode returns a ticket, and
 * that ticket goes through fastLogin.
 */
package com.velvabex.gametools.login;

import android.app.Activity;
import android.app.Dialog;
import android.graphics.Color;
import android.os.CountDownTimer;
import android.text.Layout;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.method.LinkMovementMethod;
import android.text.style.AlignmentSpan;
import android.text.style.BackgroundColorSpan;
import android.text.style.ClickableSpan;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import com.velvabex.gametools.GTCore;
import com.velvabex.gametools.R;
import com.velvabex.gametools.analytics.GTAnalytics;
import com.velvabex.gametools.extra.OperationCallback;
import com.velvabex.gametools.extra.SDKManager;
import com.velvabex.gametools.storage.GTStorage;
import com.velvabex.gametools.uitls.HTTPUtils;
import com.velvabex.gametools.uitls.Logger;
import com.velvabex.gametools.uitls.UIUtils;
import com.velvabex.gametools.uitls.Utils;
import com.velvabex.gametools.user.GTUser;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;
import java.util.Objects;
import java.util.concurrent.atomic.AtomicReference;

import org.json.JSONException;
import org.json.JSONObject;

public class LoginManager {

    private static final String TAG = "LoginManager";
    /**
     * Static registry shared by every method here; its keys are the method names login accepts,
     * and showMethodList reads the keys "WeChat" and "PhoneNumber" to decide which buttons to
     * show.
     */
    private static final Map<String, LoginAdapter> ADAPTERS = new HashMap<>();

    /**
     * A second registration under the same name replaces the first adapter; an adapter registered
     * after init has run is not initialised unless init is called again.
     */
    public static void registAdapter(String name, LoginAdapter loginAdapter) {
        ADAPTERS.put(name, loginAdapter);
    }

    /**
     * Calls init on each adapter registered so far, in HashMap order, with the same activity.
     */
    public static void init(Activity activity) {
        for (LoginAdapter item : ADAPTERS.values()) {
            item.init(activity);
        }
    }

    /**
     * Returns the registered names in HashMap iteration order, not registration order; the array
     * is sized to the key count, so toArray fills it instead of allocating another. With no
     * adapters the result is an empty array.
     */
    public static String[] queryAvailableMethod() {
        String[] metohds = new String[ADAPTERS.keySet().size()];
        return ADAPTERS.keySet().toArray(metohds);
    }

    /**
     * After removal login reports the name as unsupported, and later method dialogs hide its
     * buttons; removing an absent name does nothing.
     */
    public static void removeLoginMethod(String method) {
        ADAPTERS.remove(method);
    }

    /**
     * Sends params (ticket, openid or code) to GTUser.preregist and completes ret from the reply;
     * the caller's callback runs after all success or failure handling, with preregist's success
     * flag.
     */
    private static void fastLogin(JSONObject params, LoginResult ret, LoginAdapter.Callback callback) {
        GTUser.preregist(params, (success, regret) -> {
            Logger.d(TAG, "preregist %s", success ? "success" : "fail");
            if (success) {
                // The ids are read from GTUser after preregist succeeds, so they reflect the
                // server's answer; the profile is the adapter's, kept in GTUser for syncUserData.
                ret.openid = GTUser.OpenID;
                GTUser.NickName = ret.nickname;
                GTUser.Avatar = ret.avatar;
                ret.userId = GTUser.UserID;
                ret.loginData = Utils.toJson(regret);
                // The SDK is told of the login before analytics properties are set and before the
                // caller's callback runs.
                SDKManager.onUserLogin();
                // 初始化埋点信息
                JSONObject record = new JSONObject();
                try {
                    // The S field adds milliseconds to the timestamp; last_login and the channel
                    // are set as ordinary user properties on every successful login.
                    SimpleDateFormat sf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.S");
                    record.put("last_login", sf.format(new Date()));
                    record.put("channel", GTUser.LaunchChannel);
                } catch (JSONException e) {
                    e.printStackTrace(System.out);
                }
                GTAnalytics.setUserProperties(record);

                // first_login, register_time and register_channel go through
                // setUserFirstProperties, and register is tracked with trackFirst, while login is
                // tracked with track on every success.
                JSONObject first = new JSONObject();
                try {
                    SimpleDateFormat sf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.S");
                    first.put("first_login", sf.format(new Date()));
                    first.put("register_time", sf.format(new Date()));
                    first.put("register_channel", GTUser.LaunchChannel);
                } catch (JSONException e) {
                    e.printStackTrace(System.out);
                }
                GTAnalytics.setUserFirstProperties(first);

                JSONObject dret = new JSONObject();
                try {
                    dret.put("client_channel", GTUser.LaunchChannel);
                } catch (JSONException e) {
                    e.printStackTrace(System.out);
                }
                // client_channel is passed as a default property for later analytics events.
                GTAnalytics.setDefaultProperties(dret);

                GTAnalytics.track("login", new JSONObject());
                GTAnalytics.trackFirst("register", new JSONObject());
            } else {
                try {
                    // The server's integer code is stored as a string, e.g. 1001 becomes "1001";
                    // if the reply has no integer code, the fallback is "-100".
                    ret.code = "" + regret.getInt("code");
                } catch (JSONException e) {
                    e.printStackTrace(System.out);
                    ret.code = "-100";
                }
                ret.msg = "登录注册服务器失败";
                // Dropping the stored ticket makes the next login skip the ticket path and use the
                // requested method, so a rejected ticket is not sent again.
                GTStorage.remove("VELVABEX_USER_TICKET");
            }
            callback.onResult(success, ret);
        });
    }

    /**
     * Entry point for every login; callback gets the outcome either directly or after fastLogin.
     */
    public static void login(String method, LoginAdapter.Callback callback) {
        Logger.d(TAG, "login with method:%s", method);
        String ticket = GTStorage.getStorage("VELVABEX_USER_TICKET", "");
        // A stored ticket wins over method: no adapter or dialog runs, and only the ticket is sent
        // to fastLogin.
        if(!ticket.isEmpty()){
            JSONObject params = new JSONObject();
            try {
                params.put("ticket", ticket);
            } catch (JSONException e){
                e.printStackTrace(System.out);
            }
            LoginResult ret = new LoginResult();
            ret.method = "Ticket";
            fastLogin(params, ret, callback);
            return;
        } 
        /*登录*/
        if(method.equals("Default")){
            // "Default" is checked before the registry, so it always opens the chooser dialog and
            // an adapter registered under that name is never reached this way.
            showMethodList(callback);
        } else if (ADAPTERS.containsKey(method)) {
            // The adapter returns its own LoginResult; fastLogin adds the server's ids to that
            // same object before the caller sees it.
            Objects.requireNonNull(ADAPTERS.get(method)).login((success, ret) -> {
                // Failed results, and results with none of openid, ticket or logincode, go back to
                // the caller without server registration.
                if (!success || (ret.openid.isEmpty() && ret.ticket.isEmpty() && ret.logincode.isEmpty())) {
                    callback.onResult(success, ret);
                } else {
                    // Every non-empty identifier is sent, so a result with both ticket and openid
                    // sends both; logincode travels under the server key code.
                    JSONObject params = new JSONObject();
                    try {
                        if(!ret.ticket.isEmpty()){
                            params.put("ticket", ret.ticket);
                        }
                        if(!ret.openid.isEmpty()){
                            params.put("openid", ret.openid);
                        }
                        if(!ret.logincode.isEmpty()){
                            params.put("code", ret.logincode);
                        }
                    } catch (JSONException e) {
                        e.printStackTrace(System.out);
                    }
                    fastLogin(params, ret, callback);
                }
            });
        } else {
            // Only msg is set; every other field keeps its LoginResult default.
            LoginResult ret = new LoginResult();
            ret.msg = "不支持的登陆方式";
            callback.onResult(false, ret);
        }
    }

    /**
     * Clearing the ticket first makes the next login go through a method again; each adapter's
     * logout runs before SDKManager is told.
     */
    public static void logout() {
        GTStorage.remove("VELVABEX_USER_TICKET");
        for (LoginAdapter item : ADAPTERS.values()) {
            item.logout();
        }
        SDKManager.onUserLogout();
    }

    /**
     * Builds the chooser on the main activity's UI thread; back and outside taps cannot cancel the
     * dialog, so it closes only when callback_all sees a success.
     */
    private static void showMethodList(LoginAdapter.Callback callback) {
        Activity activity = GTCore.getInstance().getMainActivityManager().getMainActivity();
        activity.runOnUiThread(()->{
            Dialog dialog = new Dialog(activity, R.style.custom_dialog);
            dialog.setContentView(R.layout.dialog_login_method_list);
            dialog.setCancelable(false);
            dialog.setCanceledOnTouchOutside(false);
            CheckBox checkBox = dialog.findViewById(R.id.login_checkbox);
            // The box starts ticked only when LOGIN_PRIVACY_CHECKBOX is stored as true; the read
            // defaults to false.
            if(GTStorage.getStorage("LOGIN_PRIVACY_CHECKBOX", false)) {
                checkBox.setChecked(true);
            }
            TextView clickText = dialog.findViewById(R.id.login_bottom_text);
            // Span indices count characters: 7 to 13 covers the first bracketed title 《用户协议》
            // (positions 7–12), and 14 to 20 covers the second, 《隐私政策》 (14–19), skipping the 、 at
            // 13; the text has 20 characters, so editing it means recomputing every span.
            SpannableString ss = new SpannableString("我已阅读并同意《用户协议》、《隐私政策》");
            ss.setSpan(new ClickableSpan() {
                @Override
                public void onClick(@androidx.annotation.NonNull View widget) {
                    Utils.openBrowser(activity, "https://game-portal.example/EXTRAFILE/yhxy.html");
                }
            }, 7, 13, Spanned.SPAN_EXCLUSIVE_INCLUSIVE);
            ss.setSpan(new BackgroundColorSpan(Color.WHITE), 7, 13, Spanned.SPAN_EXCLUSIVE_INCLUSIVE);
            ss.setSpan(new ForegroundColorSpan(Color.parseColor("#FFF1CC5F")), 7, 13, Spanned.SPAN_EXCLUSIVE_INCLUSIVE);
            ss.setSpan(new ClickableSpan() {
                @Override
                public void onClick(@androidx.annotation.NonNull View view) {
                    Utils.openBrowser(activity, "https://game-portal.example/EXTRAFILE/privacy.html");
                }
            }, 14, 20, Spanned.SPAN_EXCLUSIVE_INCLUSIVE);
            ss.setSpan(new BackgroundColorSpan(Color.WHITE), 14, 20, Spanned.SPAN_EXCLUSIVE_INCLUSIVE);
            ss.setSpan(new ForegroundColorSpan(Color.parseColor("#FFF1CC5F")), 14, 20, Spanned.SPAN_EXCLUSIVE_INCLUSIVE);
            ss.setSpan(new AlignmentSpan.Standard(Layout.Alignment.ALIGN_NORMAL), 0, ss.length() , Spanned.SPAN_EXCLUSIVE_INCLUSIVE);
            clickText.setText(ss);
            // LinkMovementMethod is what makes the ClickableSpans respond to taps.
            clickText.setMovementMethod(LinkMovementMethod.getInstance());
            // Three layouts: with "WeChat" registered, the main panel leads with the large WeChat
            // button and shows phone number at the bottom if that adapter exists; with only
            // "PhoneNumber", the large phone-number button leads; with neither, the SMS code panel
            // opens directly.
            if (ADAPTERS.containsKey("WeChat") || ADAPTERS.containsKey("PhoneNumber")) {
                dialog.findViewById(R.id.main_method).setVisibility(View.VISIBLE);
                dialog.findViewById(R.id.phone_code).setVisibility(View.GONE);
                if (ADAPTERS.containsKey("WeChat")) {
                    dialog.findViewById(R.id.btn_bottom_wechat).setVisibility(View.GONE);
                    dialog.findViewById(R.id.btn_wechat).setVisibility(View.VISIBLE);
                    dialog.findViewById(R.id.btn_phone_number).setVisibility(View.GONE);
                    dialog.findViewById(R.id.btn_bottom_phone_number).setVisibility(ADAPTERS.containsKey("PhoneNumber") ? View.VISIBLE : View.GONE);
                } else if (ADAPTERS.containsKey("PhoneNumber")) {
                    dialog.findViewById(R.id.btn_bottom_phone_number).setVisibility(View.GONE);
                    dialog.findViewById(R.id.btn_wechat).setVisibility(View.GONE);
                    dialog.findViewById(R.id.btn_phone_number).setVisibility(View.VISIBLE);
                }
            } else {
                dialog.findViewById(R.id.btn_bottom_phone_number).setVisibility(View.GONE);
                // INVISIBLE hides the back button but keeps its space, since no main panel exists
                // to go back to.
                dialog.findViewById(R.id.btn_back_main_methods).setVisibility(View.INVISIBLE);
                dialog.findViewById(R.id.btn_bottom_phone_code).setVisibility(View.GONE);
                dialog.findViewById(R.id.main_method).setVisibility(View.GONE);
                dialog.findViewById(R.id.phone_code).setVisibility(View.VISIBLE);
            }
            // Applies after either branch: without a "WeChat" adapter, all three WeChat entry
            // points are hidden, including the QR code button, although that button logs in
            // through a separate "WeChatQRCode" key.
            if(!ADAPTERS.containsKey("WeChat")) {
                dialog.findViewById(R.id.btn_bottom_wechat).setVisibility(View.GONE);
                dialog.findViewById(R.id.btn_wechat).setVisibility(View.GONE);
                dialog.findViewById(R.id.btn_bottom_scan_qrcode).setVisibility(View.GONE);
            }
            dialog.show();

            // Holder for the resend timer, which the get-code handler creates later; the lambda
            // below needs an effectively final reference it can read after the timer exists.
            AtomicReference<CountDownTimer> countDownTimerRef = new AtomicReference<>();
            // Shared by every button: on success it dismisses on the UI thread, stops any running
            // countdown and forwards to the caller; failures are not forwarded, so the dialog
            // stays open and the caller hears nothing of them.
            LoginAdapter.Callback callback_all = (success, ret) -> {
                Logger.d(TAG, "login finish.");
                if(success) {
                    activity.runOnUiThread(dialog::dismiss);
                    if(countDownTimerRef.get() != null) {
                        countDownTimerRef.get().cancel();
                    }
                    callback.onResult(success, ret);
                }
            };

            // Switches from the main panel to the SMS code panel, offering the phone-number and
            // WeChat bottom buttons depending on which adapters exist.
            dialog.findViewById(R.id.btn_bottom_phone_code).setOnClickListener(v -> {
                dialog.findViewById(R.id.btn_bottom_phone_code).setVisibility(View.GONE);
                dialog.findViewById(R.id.btn_bottom_phone_number).setVisibility(ADAPTERS.containsKey("PhoneNumber") ? View.VISIBLE : View.GONE);
                if(ADAPTERS.containsKey("WeChat")){
                    dialog.findViewById(R.id.btn_bottom_wechat).setVisibility(View.VISIBLE);
                }
                dialog.findViewById(R.id.phone_code).setVisibility(View.VISIBLE);
                dialog.findViewById(R.id.main_method).setVisibility(View.GONE);
            });

            // Reverses the switch above; with "PhoneNumber" but no "WeChat", the bottom
            // phone-number button is hidden because the main panel already shows the large one.
            dialog.findViewById(R.id.btn_back_main_methods).setOnClickListener((v)->{
                dialog.findViewById(R.id.btn_bottom_phone_code).setVisibility(View.VISIBLE);
                if(!ADAPTERS.containsKey("WeChat") && ADAPTERS.containsKey("PhoneNumber")){
                    dialog.findViewById(R.id.btn_bottom_phone_number).setVisibility(View.GONE);
                }
                dialog.findViewById(R.id.btn_bottom_wechat).setVisibility(View.GONE);
                dialog.findViewById(R.id.phone_code).setVisibility(View.GONE);
                dialog.findViewById(R.id.main_method).setVisibility(View.VISIBLE);
            });

            EditText phoneNumberInput = dialog.findViewById(R.id.phone_number_input);
            EditText phoneCodeInput = dialog.findViewById(R.id.phone_code_inpput);
            dialog.findViewById(R.id.btn_enter_game).setOnClickListener(v->{
                String phone = phoneNumberInput.getText().toString();
                String code = phoneCodeInput.getText().toString();
                // Checks stop at the first failure: phone format via Utils.isValidPhoneNumber,
                // then a code of exactly four digits, so "0123" passes and "123" or "12345" gets a
                // toast.
                if(!Utils.isValidPhoneNumber(phone)){
                    UIUtils.showToast("手机号格式错误");
                    return;
                }
                if(!code.matches("^\\d{4}$")) {
                    UIUtils.showToast("验证码格式错误");
                    return;
                }
                UIUtils.showLoading("loading");
                // The loading overlay is hidden before the result is examined; on success the
                // server's ticket goes through fastLogin, which reports to callback_all.
                checkPhoneCode(phone, code, new OperationCallback() {
                    @Override
                    public void onResult(boolean success, JSONObject data) {
                        UIUtils.hideLoading();
                        if (success) {
                            JSONObject params = new JSONObject();
                            LoginResult ret = new LoginResult();
                            try {
                                // If the reply has no ticket, the exception is printed and
                                // fastLogin still runs with empty params.
                                ret.ticket = data.getString("ticket");
                                params.put("ticket", ret.ticket);
                            } catch (JSONException e) {
                                e.printStackTrace(System.out);
                            }
                            fastLogin(params, ret, callback_all);
                        } else {
                            UIUtils.showToast("验证码校验失败");
                        }
                    }
                });

            });

            TextView getCodeBtn = dialog.findViewById(R.id.btn_get_code);
            getCodeBtn.setClickable(true);
            getCodeBtn.setOnClickListener((view)->{
                // Requesting a code needs the terms box ticked and then a valid phone number, each
                // failure with its own toast.
                if(checkBox.isChecked()){
                    Logger.d(TAG, "fetch phone code ...");
                    String phoneNumber = phoneNumberInput.getText().toString();
                    if(Utils.isValidPhoneNumber(phoneNumber)){
                        UIUtils.showLoading("loading");
                        fetchPhoneCode(phoneNumber, (success, params) -> {
                            UIUtils.hideLoading();
                            if(success){
                                getCodeBtn.setClickable(false);
                                // After a code is sent, the button stays unclickable for 60 s and
                                // updates each second; e.g. 59 400 ms left gives 59 by integer
                                // division, shown as 重新发送(59s). onFinish restores the label and
                                // clickability, and callback_all cancels the timer early on a
                                // successful login.
                                countDownTimerRef.set(new CountDownTimer(60000, 1000) {
                                    @Override
                                    public void onTick(long millisUntilFinished) {
                                        int second = (int)(millisUntilFinished / 1000);
                                        getCodeBtn.setText("重新发送(" + second + "s)");
                                    }
                                    @Override
                                    public void onFinish() {
                                        getCodeBtn.setClickable(true);
                                        getCodeBtn.setText("获取验证码");
                                    }
                                }.start());
                            } else {
                                // On failure the label is reset and the server's msg goes into the
                                // toast, e.g. msg "busy" gives 获取验证码失败(busy); without a msg, the
                                // plain failure toast is shown.
                                getCodeBtn.setText("获取验证码");
                                try {
                                    UIUtils.showToast(String.format("获取验证码失败(%s)", params.getString("msg")));
                                } catch (JSONException e) {
                                    e.printStackTrace(System.out);
                                    UIUtils.showToast("获取验证码失败");
                                }
                            }
                        });
                    } else {
                        UIUtils.showToast("手机号格式错误");
                    }
                } else {
                    UIUtils.showToast("请同意服务条款");
                }
            });
                    
            // Both phone-number buttons hand off to the PhoneNumber adapter through login, so a
            // stored ticket would still take priority.
            dialog.findViewById(R.id.btn_phone_number).setOnClickListener((v)->{
                login("PhoneNumber", callback_all);
            });

            dialog.findViewById(R.id.btn_bottom_phone_number).setOnClickListener((v)->{
                login("PhoneNumber", callback_all);
            });

            // The large and bottom WeChat buttons behave the same: they call login only when the
            // terms box is ticked, otherwise a toast asks for agreement.
            dialog.findViewById(R.id.btn_wechat).setOnClickListener(v->{
                if (checkBox.isChecked()){
                    LoginManager.login("WeChat", callback_all);
                } else {
                    UIUtils.showToast("请同意服务条款");
                }
            });

            dialog.findViewById(R.id.btn_bottom_wechat).setOnClickListener(v->{
                if (checkBox.isChecked()) {
                    LoginManager.login("WeChat", callback_all);
                } else {
                    UIUtils.showToast("请同意服务条款");
                }
            });
            
            // Uses the "WeChatQRCode" key; if no adapter has that name, login reports an
            // unsupported method, and callback_all drops that failure.
            dialog.findViewById(R.id.btn_bottom_scan_qrcode).setOnClickListener(v->{
                if (checkBox.isChecked()){
                    LoginManager.login("WeChatQRCode", callback_all);
                } else {
                    UIUtils.showToast("请同意服务条款");
                }
            });
        });
    }

    /**
     * Posts the phone number to the send endpoint via HTTPUtils.httpPostWithAppid; success means a
     * reply whose integer code is 0, and a reply without one counts as failure. Transport failures
     * pass their JSON on unchanged.
     */
    private static void fetchPhoneCode(String phoneNumber, OperationCallback callback) {
        JSONObject params = new JSONObject();
        try {
            params.put("phoneNumber", phoneNumber);
        } catch (JSONException e) {
            e.printStackTrace(System.out);
        }
        HTTPUtils.httpPostWithAppid(HTTPUtils.getUrl("/default/dypns/SendSmsVerifyCode"), params, new HTTPUtils.HttpListener() {
            @Override
            public void onSuccess(JSONObject params) {
                Logger.d(TAG, "fetch phone code: %s", params.toString());
                try {
                    callback.onResult(params.getInt("code") == 0, params);
                } catch (JSONException e) {
                    e.printStackTrace(System.out);
                    callback.onResult(false, params);
                }
            }
            @Override
            public void onFail(JSONObject params) {
                Logger.d(TAG, "fetch phone code: %s", params.toString());
                callback.onResult(false, params);
            }
        });
    }

    /**
     * Posts the phone number and the four-digit code; a reply with code 0 counts as verified and
     * carries the ticket that the enter-game handler reads.
     */
    private static void checkPhoneCode(String phoneNumber, String code, OperationCallback callback) {
        Logger.d(TAG, "check phone:%s", phoneNumber);
        JSONObject params = new JSONObject();
        try {
            params.put("phoneNumber", phoneNumber);
            params.put("verifyCode", code);
        } catch (JSONException e) {
            e.printStackTrace(System.out);
        }
        HTTPUtils.httpPostWithAppid(HTTPUtils.getUrl("/default/dypns/CheckSmsVerifyCode"), params, new HTTPUtils.HttpListener() {
            @Override
            public void onSuccess(JSONObject params) {
                // the response carries the login ticket, so only its result code is logged
                Logger.d(TAG, "check phone code:%s", params.optString("code"));
                try {
                    callback.onResult(params.getInt("code") == 0, params);
                } catch (JSONException e) {
                    e.printStackTrace(System.out);
                    callback.onResult(false, params);
                }
            }
            @Override
            public void onFail(JSONObject params) {
                Logger.d(TAG, "check phone code:%s", params.toString());
                callback.onResult(false, params);
            }
        });
    }
}
