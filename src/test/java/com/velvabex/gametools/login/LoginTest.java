/*
 * Exercises login through the JavaScript and Unity bridges: the method dialog with SMS codes and
 * one-tap, WeChat QR, a custom adapter, stored tickets and logout. Script answers arrive as
 * captured callback strings that jsAnswer unquotes and parses, while Unity answers arrive through
 * a NativeCallback. The game starts once per JVM and later tests only rebuild the activity, so the
 * script log is static and cleared each time. Every test stores a distribution channel first so
 * logins skip the anti-addiction check and never request getUserAuth.
 */
package com.velvabex.gametools.login;

import android.app.Activity;
import android.app.Dialog;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import com.mobile.auth.gatewayauth.PhoneNumberAuthHelper;
import com.tencent.mm.opensdk.diffdev.DiffDevOAuthFactory;
import com.unity3d.player.GameActivity;
import com.velvabex.gametools.JavaScriptProxy;
import com.velvabex.gametools.R;
import com.velvabex.gametools.config.GTConfig;
import com.velvabex.gametools.extra.NativeCallback;
import com.velvabex.gametools.storage.GTStorage;
import com.velvabex.gametools.uitls.AppTestBase;
import com.velvabex.gametools.unity.UnityProxy;
import com.velvabex.gametools.user.GTUser;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicReference;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Login through the engines' bridges, and logout. */
public class LoginTest extends AppTestBase {
    private static final String JS_LOGIN = "AppProxy.onCallback('NativeLoginCallback','";
    private static final String JS_LOGIN_WITH = "gt.native.invokeCallback('NativeLoginCallback',true,'";
    /**
     * Static because the script runner is installed only on the first start; later tests reuse it
     * and clear it in start.
     */
    private static final List<String> js = new ArrayList<>();
    private static boolean started;

    @Before
    public void start() {
        if (!started) {
            started = true;
            startGame();
            JavaScriptProxy.setJSCodeRunner(js::add);
            JavaScriptProxy.gameIsReady();
        } else {
            // The game tools stay started in this JVM; the new Application only needs its game activity.
            Robolectric.buildActivity(GameActivity.class).setup();
        }
        // A listed channel skips the anti-addiction check: these logins never ask getUserAuth.
        GTStorage.setStorage("INTERNAL_DISTRIBUTION_CHANNEL", "ZhiQu");
        js.clear();
    }

    /**
     * Waits for a script with the prefix, takes the last match, clears the log, and drops the
     * prefix and the trailing two characters, the quote and parenthesis, before unescaping.
     */
    private static JSONObject jsAnswer(String prefix) throws Exception {
        await(() -> js.stream().anyMatch(s -> s.startsWith(prefix)));
        String s = js.stream().filter(c -> c.startsWith(prefix)).reduce((a, b) -> b).get();
        js.clear();
        return new JSONObject(jsString(s.substring(prefix.length(), s.length() - 2)));
    }

    /** The text of a '...' JS string as the script reads it; a bare quote would end it early. */
    private static String jsString(String literal) {
        // Escaped pairs are removed before looking for a quote; for example a\'b becomes ab, which
        // passes, while a'b fails. The replace then unescapes a\'b to a'b.
        assertFalse(literal, literal.replaceAll("\\\\.", "").contains("'"));
        return literal.replaceAll("\\\\(.)", "$1");
    }

    private static Dialog showing() {
        await(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());
        return ShadowDialog.getLatestDialog();
    }

    private static void click(Dialog d, int id) {
        d.findViewById(id).performClick();
        // Idling the main looper runs work the click posted, so the dialog's state can be asserted
        // right away.
        shadowOf(android.os.Looper.getMainLooper()).idle();
    }

    private static void awaitToast(String text) {
        await(() -> text.equals(ShadowToast.getTextOfLatestToast()));
        // Reset so a later wait for the same text sees only a new toast.
        ShadowToast.reset();
    }

    @Test
    public void phoneCodeThroughMethodDialogThenTicketThenLogout() throws Exception {
        // login answers through onCallback with JS_LOGIN; loginWithMethod answers through
        // invokeCallback with JS_LOGIN_WITH.
        JavaScriptProxy.login("Default");
        Dialog d = showing();
        // One-tap is registered and WeChat app login is not: one-tap is the main button, no WeChat entries.
        assertEquals(View.VISIBLE, d.findViewById(R.id.btn_phone_number).getVisibility());
        assertEquals(View.GONE, d.findViewById(R.id.btn_wechat).getVisibility());
        assertEquals(View.GONE, d.findViewById(R.id.btn_bottom_scan_qrcode).getVisibility());
        click(d, R.id.btn_bottom_phone_code);
        assertEquals(View.VISIBLE, d.findViewById(R.id.phone_code).getVisibility());
        assertEquals(View.GONE, d.findViewById(R.id.main_method).getVisibility());

        EditText phone = d.findViewById(R.id.phone_number_input);
        EditText code = d.findViewById(R.id.phone_code_inpput);
        TextView getCode = d.findViewById(R.id.btn_get_code);
        phone.setText("13800138000");
        click(d, R.id.btn_get_code);
        // Without the terms checkbox no code is sent, even for a well-formed number.
        awaitToast("请同意服务条款");
        ((CheckBox) d.findViewById(R.id.login_checkbox)).setChecked(true);
        // Ten digits trips the format check before any request.
        phone.setText("1380013800");
        click(d, R.id.btn_get_code);
        awaitToast("手机号格式错误");
        phone.setText("13800138000");
        click(d, R.id.btn_get_code);
        // Waits for the server to hold a code and the button to start its countdown.
        await(() -> server.smsCode("13800138000") != null && !getCode.isClickable());
        // Sixty one-second ticks, counting down whole seconds, then the button is usable again.
        int left = Integer.parseInt(getCode.getText().toString().replaceAll("重新发送\\((\\d+)s\\)", "$1"));
        // At least 59 because a tick may already have passed; one more second lowers it by one,
        // and sixty more restore the label and make it clickable.
        assertTrue(left >= 59);
        shadowOf(android.os.Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertEquals("重新发送(" + (left - 1) + "s)", getCode.getText().toString());
        assertFalse(getCode.isClickable());
        shadowOf(android.os.Looper.getMainLooper()).idleFor(Duration.ofSeconds(60));
        assertEquals("获取验证码", getCode.getText().toString());
        assertTrue(getCode.isClickable());

        String sms = server.smsCode("13800138000");
        // Five digits fail the format check; the next code is four digits but chosen to differ
        // from the issued one, so the server rejects it and the dialog stays open.
        code.setText("63728");
        click(d, R.id.btn_enter_game);
        awaitToast("验证码格式错误");
        code.setText(sms.equals("0000") ? "1111" : "0000");
        click(d, R.id.btn_enter_game);
        awaitToast("验证码校验失败");
        assertTrue(d.isShowing());
        code.setText(sms);
        click(d, R.id.btn_enter_game);
        JSONObject ans = jsAnswer(JS_LOGIN);
        assertTrue(ans.getBoolean("success"));
        JSONObject result = ans.getJSONObject("result");
        String userId = result.getString("userId");
        assertFalse(userId.isEmpty());
        assertEquals(GTUser.OpenID, result.getString("openid"));
        // loginData is empty for an SMS login, and openid equals GTUser.OpenID.
        assertEquals("", result.getString("loginData"));
        await(() -> !d.isShowing());
        assertTrue(server.requests().contains("POST /default/userV3/register"));
        // The stored channel skips the anti-addiction check, so getUserAuth was never requested.
        assertFalse(server.requests().contains("POST /default/user/getUserAuth"));
        assertTrue(JavaScriptProxy.hasTicket());

        // Stored ticket: the method is ignored and no dialog shows.
        JavaScriptProxy.loginWithMethod("Default");
        ans = jsAnswer(JS_LOGIN_WITH);
        assertTrue(ans.getBoolean("success"));
        assertEquals("Ticket", ans.getJSONObject("result").getString("method"));
        assertEquals(userId, ans.getJSONObject("result").getString("userId"));
        assertFalse(ShadowDialog.getLatestDialog().isShowing());

        JavaScriptProxy.logout();
        assertFalse(JavaScriptProxy.hasTicket());
        // After logout there is no ticket, so the unknown method is tried and refused with a
        // message.
        JavaScriptProxy.loginWithMethod("NoSuchMethod");
        ans = jsAnswer(JS_LOGIN_WITH);
        assertFalse(ans.getBoolean("success"));
        assertEquals("不支持的登陆方式", ans.getJSONObject("result").getString("msg"));
    }

    @Test
    public void oneTapWeChatQRCodeAndRejectedTicket() throws Exception {
        // One-tap from the method dialog's main button; the terms checkbox is not needed for it.
        JavaScriptProxy.login("Default");
        Dialog d = showing();
        click(d, R.id.btn_phone_number);
        JSONObject ans = jsAnswer(JS_LOGIN);
        assertTrue(ans.getBoolean("success"));
        String oneTapUser = ans.getJSONObject("result").getString("userId");
        await(() -> !d.isShowing());
        // One-tap asks the server for the number behind the carrier token.
        assertTrue(server.requests().contains("POST /default/dypns/GetMobile"));
        // The same device logs in to the same account again.
        LoginManager.logout();
        JavaScriptProxy.loginWithMethod("PhoneNumber");
        assertEquals(oneTapUser, jsAnswer(JS_LOGIN_WITH).getJSONObject("result").getString("userId"));
        LoginManager.logout();
        // The carrier gives no token: the login fails, and the engine hears so.
        PhoneNumberAuthHelper carrier = PhoneNumberAuthHelper.getInstance(null, null);
        // An empty SDK key leaves the carrier without a token, so the login fails; the configured
        // key is restored straight after.
        carrier.setAuthSDKInfo("");
        JavaScriptProxy.loginWithMethod("PhoneNumber");
        assertFalse(jsAnswer(JS_LOGIN_WITH).getBoolean("success"));
        carrier.setAuthSDKInfo(GTConfig.GameParamsConfig.getStringForKey("AliyunAuthNumberKey"));

        // WeChat QR: cancelled on the phone, then scanned and confirmed (through Unity).
        AtomicReference<String> unity = new AtomicReference<>();
        NativeCallback cb = new NativeCallback() {
            @Override
            public void OnBoolResult(boolean result) {
            }

            @Override
            public void OnStringResult(String result) {
                unity.set(result);
            }
        };
        UnityProxy.login("WeChatQRCode", cb);
        Dialog qr = showing();
        assertTrue(qr.findViewById(com.velvabex.wechathelper.R.id.qrcode_preview) != null);
        // Scanning with no code cancels: Unity gets code -4, the dialog closes and a cancel toast
        // shows.
        DiffDevOAuthFactory.getDiffDevOAuth().scan(null);
        await(() -> unity.get() != null);
        JSONObject u = new JSONObject(unity.getAndSet(null));
        assertFalse(u.getBoolean("success"));
        assertEquals("-4", u.getJSONObject("result").getString("code"));
        assertFalse(qr.isShowing());
        awaitToast("取消登录");

        UnityProxy.login("WeChatQRCode", cb);
        Dialog qr2 = showing();
        // Each QR login opens a new dialog rather than reusing the closed one.
        assertNotEquals(qr, qr2);
        DiffDevOAuthFactory.getDiffDevOAuth().scan(server.issueWeChatCode("山间小鹿"));
        await(() -> unity.get() != null);
        u = new JSONObject(unity.getAndSet(null));
        assertTrue(u.toString(), u.getBoolean("success"));
        String wxOpenid = u.getJSONObject("result").getString("openid");
        assertTrue(wxOpenid.startsWith("o"));
        // A WeChat account is separate from the one-tap account on the same device.
        assertNotEquals(oneTapUser, u.getJSONObject("result").getString("userId"));
        // The WeChat profile reaches the engine, in the answer and in syncUserData.
        assertEquals("山间小鹿", u.getJSONObject("result").getString("nickname"));
        JSONObject synced = new JSONObject(JavaScriptProxy.syncUserData());
        assertEquals("山间小鹿", synced.getString("nickname"));
        // syncUserData names the avatar headicon.
        assertEquals(u.getJSONObject("result").getString("avatar"), synced.getString("headicon"));
        assertTrue(synced.getString("headicon").startsWith("https://"));
        assertFalse(qr2.isShowing());
        assertTrue(GTStorage.containsKey("StorageKeyWeChatAccessToken"));
        LoginManager.logout();
        // Logout removes both the stored WeChat access token and the ticket.
        assertFalse(GTStorage.containsKey("StorageKeyWeChatAccessToken"));
        assertFalse(JavaScriptProxy.hasTicket());

        // An adapter that answers with a login code alone is registered by the server, and a
        // quote in its nickname reaches the script whole.
        new LoginAdapter() {
            public void init(Activity activity) { }
            public void login(Callback callback) {
                LoginResult ret = new LoginResult();
                ret.nickname = "Brook's";
                ret.logincode = server.issueWeChatCode("Brook's");
                callback.onResult(true, ret);
            }
        }.regist("WeChatApp");
        JavaScriptProxy.login("WeChatApp");
        JSONObject app = jsAnswer(JS_LOGIN).getJSONObject("result");
        assertFalse(app.getString("userId").isEmpty());
        assertEquals("Brook's", app.getString("nickname"));
        LoginManager.logout();
        // After logout the same adapter logs in to the same user again.
        JavaScriptProxy.loginWithMethod("WeChatApp");
        assertEquals(app.getString("userId"), jsAnswer(JS_LOGIN_WITH).getJSONObject("result").getString("userId"));
        LoginManager.logout();

        // A ticket the server no longer knows fails once with the server's code, and is dropped.
        GTStorage.setStorage("VELVABEX_USER_TICKET", "forgotten-ticket");
        AtomicReference<LoginResult> failed = new AtomicReference<>();
        LoginManager.login("PhoneNumber", (success, ret) -> failed.set(success ? null : ret));
        await(() -> failed.get() != null);
        assertEquals("Ticket", failed.get().method);
        // The failure reports method Ticket with the server's code 2, and the ticket is removed so
        // the next login can use the method asked for.
        assertEquals("2", failed.get().code);
        assertFalse(JavaScriptProxy.hasTicket());
        awaitToast("登录注册服务器失败");
    }
}
