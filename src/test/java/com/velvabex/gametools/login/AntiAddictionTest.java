/*
 * Checks the anti-addiction step that runs between a login and its callback. A new player fills a
 * real-name form whose errors show in a tip view; the server accepts the identity and reports an
 * age. An adult's stored ticket logs in again without the form, while a minor must accept the
 * rules and may then be blocked by the server's per-day verdict or by the local hour. The helpers
 * poll dialogs and tips because every step answers asynchronously.
 */
package com.velvabex.gametools.login;

import android.app.Dialog;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.mobile.auth.gatewayauth.PhoneNumberAuthHelper;
import com.velvabex.gametools.R;
import com.velvabex.gametools.uitls.AppTestBase;

import java.time.LocalDate;
import java.time.format.DateTimeFormatter;
import java.util.Calendar;
import java.util.List;
import java.util.concurrent.atomic.AtomicReference;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

import standin.StandInServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/** The anti-addiction check that every login passes before its callback. */
public class AntiAddictionTest extends AppTestBase {
    private final AtomicReference<LoginResult> login = new AtomicReference<>();

    private void oneTap() {
        // Cleared first, so a null afterwards means this login has not succeeded yet; failures
        // also leave it null.
        login.set(null);
        LoginManager.login("PhoneNumber", (success, ret) -> login.set(success ? ret : null));
    }

    /**
     * Waits for a showing dialog that contains the given view, since the form and the rules dialog
     * open one after the other.
     */
    private static Dialog dialogWith(int viewId) {
        await(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing()
                && ShadowDialog.getLatestDialog().findViewById(viewId) != null);
        return ShadowDialog.getLatestDialog();
    }

    private static String submit(Dialog form, String name, String idcard) {
        TextView tip = form.findViewById(R.id.tip);
        // Hidden before each submit so a visible tip signals a fresh answer; returns the tip text,
        // or null once the form has closed.
        tip.setVisibility(View.INVISIBLE);
        ((EditText) form.findViewById(R.id.name_input)).setText(name);
        ((EditText) form.findViewById(R.id.idcard_input)).setText(idcard);
        form.findViewById(R.id.btn_summit).performClick();
        await(() -> tip.getVisibility() == View.VISIBLE || !form.isShowing());
        return form.isShowing() ? tip.getText().toString() : null;
    }

    private static String born(int yearsAgo) {
        // The ID number is built from a birth date yearsAgo years before today, so born(10) is a
        // minor and born(30) an adult.
        return StandInServer.idNumber(LocalDate.now().minusYears(yearsAgo).format(DateTimeFormatter.BASIC_ISO_DATE));
    }

    @Test
    public void realNameFormServerAgeAndMinorsWatch() throws Exception {
        startGame();
        // A new player has no real-name record: the form holds the login until the server accepts one.
        oneTap();
        Dialog form = dialogWith(R.id.idcard_input);
        assertEquals("提示：请输入真实姓名", submit(form, "", born(30)));
        assertEquals("提示：身份证格式错误", submit(form, "张三", born(30) + "0"));
        // Keeps the first 17 characters and swaps the last, ending in "1" if the real one ends in
        // "0" and in "0" otherwise, so the format check passes but the server rejects it.
        String bad = born(30).substring(0, 17) + (born(30).endsWith("0") ? "1" : "0");
        assertEquals("提示：认证失败。请如实填写认证信息。", submit(form, "张三", bad));
        assertNull(login.get());
        assertNull(submit(form, "张三", born(30)));
        await(() -> login.get() != null);
        assertEquals("认证成功！", ShadowToast.getTextOfLatestToast());

        // The stored ticket logs the adult in again: the server knows the age, no form.
        String userId = login.get().userId;
        List<String> before = server.requests();
        oneTap();
        await(() -> login.get() != null);
        assertEquals(userId, login.get().userId);
        List<String> after = server.requests();
        // Only requests made after the first login are searched, proving the repeat login asked
        // the server for the age.
        assertTrue(after.subList(before.size(), after.size()).contains("POST /default/user/getUserAuth"));
        assertFalse(ShadowDialog.getLatestDialog().isShowing());

        // A minor, on a phone with another number: accepted, told the rules, then watched; the
        // server decides by weekday whether minors may play today, and play is open only from
        // 20:00 to 20:59.
        LoginManager.logout();
        // Another phone number makes the one-tap login reach a different account, which still
        // needs the form.
        PhoneNumberAuthHelper.setPhoneNumberForTest("13700000001");
        oneTap();
        form = dialogWith(R.id.idcard_input);
        assertNull(submit(form, "李四", born(10)));
        await(() -> login.get() != null);
        List<ShadowLog.LogItem> logs = ShadowLog.getLogsForTag("_[K]_PlayerCheck");
        // The last message logged under that tag is parsed as JSON, and its data object carries
        // the age and canPlay answer.
        JSONObject answer = new JSONObject(logs.get(logs.size() - 1).msg).getJSONObject("data");
        assertTrue(answer.getInt("age") < 18);
        Dialog rules = dialogWith(R.id.agree);
        assertEquals("我同意防沉迷限制进入游戏", ((TextView) rules.findViewById(R.id.agree)).getText().toString());
        int hour = Calendar.getInstance().get(Calendar.HOUR_OF_DAY);
        rules.findViewById(R.id.agree).performClick();
        // (An hour that turned meanwhile leaves the outcome open.)
        if (!answer.getBoolean("canPlay") || hour != 20 && hour == Calendar.getInstance().get(Calendar.HOUR_OF_DAY)) {
            Dialog blocked = dialogWith(R.id.disagree);
            assertEquals("退出游戏", ((TextView) blocked.findViewById(R.id.disagree)).getText().toString());
            // "重新认证" reopens the real-name form.
            blocked.findViewById(R.id.agree).performClick();
            dialogWith(R.id.idcard_input);
        }
    }
}
