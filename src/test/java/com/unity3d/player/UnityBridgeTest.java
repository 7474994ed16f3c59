/*
 * Robolectric tests that call the game activity's static bridge methods the way Unity does and
 * read the replies recorded in UnityPlayer.messages. A reply is a kind, optionally followed by "Π"
 * and a payload; heard() waits for the first reply of a kind, strips it down to the payload and
 * clears the log, so each assertion sees only replies produced after the previous one. XXXFlows
 * scripts the user's side of login, pay and dialogs.
 */
package com.unity3d.player;

import android.os.Looper;

import com.velvabex.gametools.R;
import com.velvabex.gametools.ad.AdTest;
import com.velvabex.gametools.analytics.GTAnalytics;
import com.velvabex.gametools.storage.GTStorage;
import com.velvabex.gametools.uitls.AppTestBase;
import com.xxx.sdk.XXXFlows;
import com.xxx.sdk.XXXSDK;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.function.Predicate;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

import static com.xxx.sdk.XXXFlows.logged;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Unity calls GameActivity's static methods and hears back through BridgeReceive. */
public class UnityBridgeTest extends AppTestBase {
    /**
     * Prefix of every recorded reply; the kind follows it directly.
     */
    private static final String TO = "GameMain.BridgeReceive:";

    /** Starts the game once per JVM; before that, InRegister says "not inited". */
    private static void start() {
        // Before any start, InRegister produces exactly one reply, "1Π2"; later tests only need a
        // fresh activity, which Robolectric builds.
        if (!GameActivity.getIsInit()) {
            GameActivity.InRegister();
            assertEquals(Arrays.asList(TO + "1Π2"), UnityPlayer.messages);
            startGame();
        } else {
            Robolectric.buildActivity(GameActivity.class).setup();
        }
        // Clears what start produced, so heard() in each test sees only that test's replies.
        UnityPlayer.messages.clear();
    }

    /** The payload of the first message of this kind ("kindΠ"), once one arrived; clears the log. */
    private static String heard(String kind) {
        // Matches both "kindΠpayload" and a bare kind; requiring Π after the kind keeps kind "1"
        // from matching a reply of kind "11".
        Predicate<String> ofKind = m -> m.startsWith(TO + kind + "Π") || m.equals(TO + kind);
        await(() -> UnityPlayer.messages.stream().anyMatch(ofKind));
        String m = UnityPlayer.messages.stream().filter(ofKind).findFirst().get();
        UnityPlayer.messages.clear();
        // For kind "2" and the reply "GameMain.BridgeReceive:2Πtrue&{...}", the prefix and the
        // kind are cut and the leading Π removed, leaving "true&{...}"; a bare kind gives "".
        return m.substring(TO.length() + kind.length()).replaceFirst("^Π", "");
    }

    @Test
    public void initLoginPayRoleLogoutExit() throws Exception {
        start();
        GameActivity.InRegister();
        assertEquals("1", heard("1"));

        GameActivity.login("");
        // login starts the flow and oneTapLogin plays the user's part; the reply is "true&"
        // followed by the user as JSON, which substring(5) then extracts.
        XXXFlows.oneTapLogin();
        String login = heard("2");
        assertTrue(login, login.startsWith("true&"));
        JSONObject user = new JSONObject(login.substring(5));
        assertEquals(XXXSDK.getInstance().getUToken().getOpen_id(), user.getString("Open_id"));
        assertEquals(1, user.getInt("state"));
        assertEquals("Default", GameActivity.getLoginType());

        GameActivity.pay(60, "6", "CNY", "com.example.game.pay6", "60元宝", "60元宝", "r1", "7", "蔡文姬", "s1", "一区",
                "cp" + System.nanoTime(), "6");
        XXXFlows.alipay();
        assertEquals("11", heard("4"));

        GameActivity.submit(3, "r1", "蔡文姬", "7", "s1", "一区", 1700000000L, 1700000000L, 10, "1");
        // Awaited because the log line may appear after submit returns.
        await(() -> logged("submit user info success"));

        GameActivity.logout();
        // logout replies with kind 3 and an empty payload.
        assertEquals("", heard("3"));
        // a named login type; the server refuses the ticket: "false&<state>"
        Thread.sleep(1600);
        GTStorage.setStorage("VELVABEX_USER_TICKET", "no-such-ticket");
        GameActivity.login("PhoneNumber");
        assertEquals("false&0", heard("2"));
        // The login type is kept even though that login failed.
        assertEquals("PhoneNumber", GameActivity.getLoginType());
        // without a ticket, that type logs in by itself: one-tap, no method dialog
        Thread.sleep(1600);
        GameActivity.login("PhoneNumber");
        assertTrue(heard("2").startsWith("true&"));

        // back twice within 2 s: a toast, then the game ends
        GameActivity.tryExit();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("再按一次返回键退出游戏", ShadowToast.getTextOfLatestToast());
        // The second press must ask for exit status 0 and leave the activity finishing.
        assertEquals(Integer.valueOf(0), XXXFlows.exitStatus(GameActivity::tryExit));
        assertTrue(GameActivity.inst.isFinishing());
    }

    @Test
    public void adsAnalyticsExpandAndResultCodes() {
        start();
        String j = "{\"a\":1}";
        GameActivity.AnalyticsTrack("level", j);
        // Text that is not JSON only produces a failure log line, so the test checks that line,
        // not an exception.
        GameActivity.AnalyticsTrack("bad", "not json");
        GameActivity.SetDefaultProperties(j);
        GameActivity.SetDynamicProperties(j);
        GameActivity.SetUserProperties(j);
        GameActivity.SetUserFirstProperties(j);
        GameActivity.AppendUserProperties(j);
        GameActivity.UniqAppendUserProperties(j);
        assertTrue(logged("analyticsTrack->level,data->" + j) && logged("AnalyticsTrack失败，bad"));
        // Each property setter reaches the plugin's generic call under its lower-camel name, which
        // the log line shows.
        for (String m : new String[]{"setDefaultProperties", "setDynamicProperties", "setUserProperties",
                "setUserFirstProperties", "appendUserProperties", "uniqAppendUserProperties"}) {
            assertTrue(m, logged("call->" + m + ",data->" + j));
        }
        // first-time and timed events reach the trackers; the plugin keeps plain events to itself
        List<String> events = new ArrayList<>();
        GTAnalytics.addTracker("unity", new AdTest.Tracker(events));
        GameActivity.LogEvent("e1", "{\"k\":\"v\"}");
        GameActivity.LogFirstEvent_GA("tutorial_done", "{\"step\":3}");
        // A null map is accepted; the tracker records "unity.time:e3" with no data.
        GameActivity.TimeEvent_GA("e3", null);
        assertEquals(Arrays.asList("unity.trackFirst:tutorial_done{\"step\":3}", "unity.time:e3"), events);

        GameActivity.RewardedVideoInit();
        // RewardedVideoInit replies "true" on kind 9, and a shown reward video replies "1" on kind
        // 6.
        assertEquals("true", heard("9"));
        GameActivity.showRewardVideoAd("");
        assertEquals("1", heard("6"));
        GameActivity.showBannerAd();
        GameActivity.showPopupAd();
        // These are the lines XXXAd.plugin writes when the loaded plugin reports the method
        // unsupported.
        assertTrue(logged("ad showBannerAd is not supported by this channel") && logged("ad showPopupAd is not supported by this channel"));

        GameActivity.ShowCADPATip();
        XXXFlows.dialogWith(R.id.btn_close);
        GameActivity.QueryAvailableMethod();
        assertTrue(logged("channel->PhoneNumber"));
        GameActivity.LaunchReviewFlow();
        GameActivity.bind("facebook");
        GameActivity.QuerySkus("com.example.game.pay6&com.example.game.pay30&");
        // The review line is the one XXXShare.launchReviewFlow writes.
        assertTrue(logged("launchReviewFlow is not supported by this channel") && logged("bind is not supported by this channel"));
        assertEquals("sigmob-baozhaqibing", GameActivity.GetGGADID("SIGMOB_AD_APPID"));

        // what each platform result code sends to Unity
        XXXSDK.getInstance().onResult(38, "[{\"productId\":\"p1\",\"productPrice\":\"0.99\",\"productMoney\":\"99\",\"productCurrency\":\"USD\"}]");
        // A one-product list becomes its productId, productPrice, productMoney and
        // productCurrency, each followed by '&'.
        assertEquals("p1&0.99&99&USD&", heard("11"));
        XXXSDK.getInstance().onResult(39, "no skus");
        assertEquals("", heard("11"));
        XXXSDK.getInstance().onResult(33, "cancelled");
        assertEquals("33", heard("4"));
        // Codes 36 and 37 share kind 10: the first sends "true&" plus a JSON object, the second
        // only "false".
        XXXSDK.getInstance().onResult(36, "bound");
        assertEquals("true&{\"Apple\":\"0\",\"Facebook\":\"0\",\"Google\":\"0\"}", heard("10"));
        XXXSDK.getInstance().onResult(37, "not bound");
        assertEquals("false", heard("10"));
        // Code 2 sends kind 1 with "2", the same payload InRegister gives before the game is
        // inited.
        XXXSDK.getInstance().onResult(2, "init fail");
        assertEquals("2", heard("1"));
    }
}
