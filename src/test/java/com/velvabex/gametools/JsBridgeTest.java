/*
 * Robolectric tests for the static JavaScriptProxy methods the script engine calls, and for
 * SDKManager's fan-out to adapters. The first test swaps in a runner that collects the JS text
 * instead of running it and checks the exact strings; the second builds a GameActivity and covers
 * storage, system and launch info, exit, locale, clipboard, vibration and user sync. Methods run
 * in name order.
 */
package com.velvabex.gametools;

import android.app.Activity;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.net.Uri;
import android.os.Vibrator;
import android.util.DisplayMetrics;

import com.unity3d.player.GameActivity;
import com.velvabex.gametools.extra.SDKAdapter;
import com.velvabex.gametools.extra.SDKManager;
import com.velvabex.gametools.uitls.AppTestBase;
import com.velvabex.gametools.user.GTUser;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

import org.json.JSONObject;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;
import org.robolectric.Robolectric;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** What the JS engine calls besides login, pay, ads and dialogs, and SDKManager. */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class JsBridgeTest extends AppTestBase {

    @Test
    public void a_answersReachTheRunnerAtOnce() {
        List<String> js = new ArrayList<>();
        // The runner is a plain consumer, so js::add keeps every snippet in call order.
        JavaScriptProxy.setJSCodeRunner(js::add);
        JavaScriptProxy.sendPayResult(true, 60);
        JavaScriptProxy.sendPayResult(false, 0);
        JavaScriptProxy.onAccountLogout();
        JavaScriptProxy.callJSCallback("k", new Object[]{"a", 3, true});
        // Each pay result is followed by an EVENT_SHOW emit; callback arguments become JS
        // literals, with strings quoted and numbers and booleans bare.
        assertEquals(Arrays.asList("GA.IAP.onPayResult(true,60)", "cc.game.emit(cc.game.EVENT_SHOW)",
                "GA.IAP.onPayResult(false,0)", "cc.game.emit(cc.game.EVENT_SHOW)",
                "AppProxy.onAccountLogout()", "AppProxy.PROXY.callCallback(\"k\",\"a\",3,true)"), js);
    }

    @Test
    public void b_storageDeviceAndLaunchInfo() throws Exception {
        // The activity supplies the display metrics, package name and system services compared
        // below.
        Activity game = Robolectric.buildActivity(GameActivity.class).setup().get();

        // Typed storage, with defaults for missing keys; a ticket counts once its key exists.
        JavaScriptProxy.setStorage("b", true);
        JavaScriptProxy.setStorage("s", "text");
        JavaScriptProxy.setStorage("i", 7);
        JavaScriptProxy.setStorage("f", 1.5f);
        JavaScriptProxy.setStorage("l", 1L << 40);
        JavaScriptProxy.setStorage("set", new HashSet<>(Arrays.asList("x", "y")));
        // Java picks each getStorage overload by the type of the default argument.
        assertTrue(JavaScriptProxy.getStorage("b", false));
        assertEquals("text", JavaScriptProxy.getStorage("s", ""));
        assertEquals(7, JavaScriptProxy.getStorage("i", 0));
        assertEquals(1.5f, JavaScriptProxy.getStorage("f", 0f), 0f);
        assertEquals(1L << 40, JavaScriptProxy.getStorage("l", 0L));
        // The cast on null selects the string-set overload.
        assertEquals(new HashSet<>(Arrays.asList("x", "y")), JavaScriptProxy.getStorage("set", (Set<String>) null));
        assertEquals(-1, JavaScriptProxy.getStorage("none", -1));
        assertEquals("d", JavaScriptProxy.getStorage("none", "d"));
        assertFalse(JavaScriptProxy.hasTicket());
        JavaScriptProxy.setStorage("VELVABEX_USER_TICKET", "");
        assertTrue(JavaScriptProxy.hasTicket());

        // System info in raw pixels; no cutout, so the safe area is the whole screen.
        DisplayMetrics dm = game.getResources().getDisplayMetrics();
        // getSystemInfoSync returns JSON text, parsed here so each field can be compared with the
        // display metrics.
        JSONObject info = new JSONObject(JavaScriptProxy.getSystemInfoSync());
        assertEquals("Android", info.getString("platform"));
        assertEquals(dm.widthPixels, info.getInt("screenWidth"));
        assertEquals(dm.heightPixels, info.getInt("windowHeight"));
        assertEquals(dm.widthPixels, info.getJSONObject("safeArea").getInt("width"));
        assertEquals(game.getPackageName(), JavaScriptProxy.getPackageName());

        // Launch options: the adapters' extra info (later adapters win), then the app's own keys.
        List<String> roles = new ArrayList<>();
        boolean[] intercept = {true};
        // Neither adapter is registered by hand, yet SDKManager reaches both, in the order they
        // were created.
        new SDKAdapter() {
            public void init(Activity activity) { }
            public JSONObject getExtraInfo() { return new JSONObject(Map.of("from", "first")); }
            // intercept lets the first adapter's answer be switched, so exit can be tried both
            // ways.
            public boolean exitApplication() { return intercept[0]; }
            public void reportGameRoleInfo(String roleData) { roles.add("first " + roleData); }
        };
        new SDKAdapter() {
            public void init(Activity activity) { }
            // The second adapter also offers an appId, but the app's own value replaces it.
            public JSONObject getExtraInfo() { return new JSONObject(Map.of("from", "second", "appId", "adapter")); }
            public void reportGameRoleInfo(String roleData) { roles.add("second " + roleData); }
        };
        JavaScriptProxy.setStorage("INTERNAL_DISTRIBUTION_CHANNEL", "TapTap");
        JSONObject launch = new JSONObject(JavaScriptProxy.getLaunchOptions());
        JSONObject query = launch.getJSONObject("query");
        assertEquals(0, launch.getInt("scene"));
        assertEquals("second", query.getString("from"));
        assertEquals(JavaScriptProxy.getAppId(), query.getString("appId"));
        assertFalse(query.getString("appId").isEmpty());
        assertEquals(GTUser.LaunchChannel, query.getString("channel"));
        assertEquals("TapTap", query.getString("distributionChannel"));
        SDKManager.reportGameRoleInfo("{\"roleId\":1}");
        // Role info reaches every adapter in creation order.
        assertEquals(Arrays.asList("first {\"roleId\":1}", "second {\"roleId\":1}"), roles);

        // Exit: an adapter may take it over; otherwise the process ends.
        assertEquals(-1, AppStartTest.exitStatus(JavaScriptProxy::exitApplication));
        intercept[0] = false;
        // Once no adapter takes over, the process exit asks for status 0.
        assertEquals(0, AppStartTest.exitStatus(JavaScriptProxy::exitApplication));

        // Language, clipboard, vibration.
        Locale locale = Locale.getDefault();
        Locale.setDefault(Locale.SIMPLIFIED_CHINESE);
        assertEquals("zh-CN", JavaScriptProxy.getLanguage());
        // The default locale is restored so later tests see the original one.
        Locale.setDefault(locale);
        // An empty clipboard reads as "", not null.
        assertEquals("", JavaScriptProxy.getClipboardData());
        JavaScriptProxy.setClipboardData("邀请码 42");
        assertEquals("邀请码 42", JavaScriptProxy.getClipboardData());
        game.getSystemService(ClipboardManager.class).setPrimaryClip(ClipData.newRawUri("图片", Uri.parse("content://media/1")));
        // A clip holding a URI rather than text also reads as "".
        assertEquals("", JavaScriptProxy.getClipboardData());
        Vibrator vibrator = (Vibrator) game.getSystemService(Context.VIBRATOR_SERVICE);
        JavaScriptProxy.vibrateShort();
        // Fixed lengths: 15 ms for short and 400 ms for long; vibrate passes its argument through.
        assertEquals(15, shadowOf(vibrator).getMilliseconds());
        JavaScriptProxy.vibrateLong();
        assertEquals(400, shadowOf(vibrator).getMilliseconds());
        JavaScriptProxy.vibrate(120);
        assertEquals(120, shadowOf(vibrator).getMilliseconds());

        // The user as the script syncs it.
        GTUser.OpenID = "o1";
        GTUser.UserID = "10001";
        // syncUserData serialises the GTUser fields set just above; a group that was never set
        // comes back as "".
        JSONObject user = new JSONObject(JavaScriptProxy.syncUserData());
        assertEquals("o1", user.getString("openid"));
        assertEquals("10001", user.getString("userId"));
        assertEquals("", user.getString("userGroup"));
    }
}
