/*
 * Drives the XXX channel SDK the way a game does, through XXXPlatform, with a recording listener.
 * The tests cover init, login and its debounce, pay results, role submits, result-code routing and
 * forwarding of the activity lifecycle. The Unity activity's own init runs first, then each test
 * inits again with its own Game listener. Every outcome is read as "kind:code" strings in the
 * order they were heard, plus the StandInServer's request log. Logins are spaced with a static
 * timestamp shared by all tests in the JVM, so the SDK's 1500 ms login debounce never drops a
 * login that a test expects.
 */
package com.xxx.sdk;

import android.content.Intent;
import android.content.res.Configuration;
import android.os.Looper;

import com.alipay.sdk.app.PayTask;
import com.unity3d.player.GameActivity;
import com.velvabex.gametools.R;
import com.velvabex.gametools.iap.IAPManager;
import com.velvabex.gametools.storage.GTStorage;
import com.velvabex.gametools.uitls.AppTestBase;
import com.xxx.sdk.base.PayParams;
import com.xxx.sdk.base.UserExtraData;
import com.xxx.sdk.inter.ActivityCallbackAdapter;
import com.xxx.sdk.platform.XXXInitListener;
import com.xxx.sdk.platform.XXXPlatform;
import com.xxx.sdk.plugin.XXXShare;
import com.xxx.sdk.verify.UToken;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.stream.Collectors;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import static com.xxx.sdk.XXXFlows.logged;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The XXX channel SDK as a game drives it through XXXPlatform. */
public class XXXPlatformTest extends AppTestBase {
    /** The game's listener; it hears "init:code", "login:code:state", "pay:code", "bind:code", ... */
    static class Game implements XXXInitListener {
        /**
         * Synchronized because results may be delivered from any thread; offMain records whether
         * that ever happened.
         */
        final List<String> heard = Collections.synchronizedList(new ArrayList<>());
        boolean offMain;

        void hear(String s) {
            // Sticky: one callback off the main looper leaves it true for the rest of the test.
            offMain |= Looper.myLooper() != Looper.getMainLooper();
            heard.add(s);
        }

        List<String> of(String kind) {
            // Prefix filter in arrival order; "pay:" keeps every pay result, whatever its code.
            return heard.stream().filter(s -> s.startsWith(kind)).collect(Collectors.toList());
        }

        public void onInitResult(int code, String msg) { hear("init:" + code); }
        /**
         * UToken state is part of the entry, so "login:4:1" and "login:5:2" tell apart both the
         * result code and the token state.
         */
        public void onLoginResult(int code, UToken t) { hear("login:" + code + ":" + t.getState()); }
        public void onSwitchAccount(UToken t) { hear("switch"); }
        public void onLogout() { hear("logout"); }
        public void onPayResult(int code, String msg) { hear("pay:" + code); }
        public void onRealNameResult(String result) { hear("realname"); }
        public void onBindResult(int code, UToken t) { hear("bind:" + code); }
    }

    private GameActivity activity;
    private Game game;

    /**
     * The Unity game activity starts and inits XXX (startGame waits for its init code 1, on the
     * first start of this JVM), then the XXX init is run again with a recording listener.
     */
    private void start() {
        // Only the first start in the JVM goes through the privacy dialog; once the SDK is
        // initialized a plain activity is enough.
        activity = GameActivity.getIsInit() ? Robolectric.buildActivity(GameActivity.class).setup().get() : startGame();
        game = new Game();
        XXXPlatform.getInstance().init(activity, game);
        // The second init reports to the new listener with code 1, which every later step relies
        // on.
        await(() -> game.heard.contains("init:1"));
    }

    /**
     * Static, so the spacing also holds between test methods in the same JVM.
     */
    private static long lastLogin;

    /** A login 1500 ms after the last one of this JVM, so that the login debounce lets it through. */
    private void login() throws InterruptedException {
        // Waits out the rest of 1600 ms since the last login: last at 10000 and now 10500 gives a
        // 1100 ms sleep, and 100 ms of margin over the 1500 ms debounce.
        Thread.sleep(Math.max(0, lastLogin + 1600 - System.currentTimeMillis()));
        lastLogin = System.currentTimeMillis();
        XXXPlatform.getInstance().login(activity);
    }

    private static PayParams pay() {
        PayParams p = new PayParams();
        p.setProductId("com.example.game.pay6");
        p.setPrice("6");
        p.setRoleId("r1");
        // nanoTime makes each CP order id unique, so the server never sees two pays with the same
        // id.
        p.setCpOrderID("cp" + System.nanoTime());
        return p;
    }

    private static UserExtraData role(int type) {
        UserExtraData d = new UserExtraData();
        d.setDataType(type);
        d.setRoleID("r1");
        d.setRoleLevel("7");
        return d;
    }

    @Test
    public void initLoginPayRolesAndExit() throws Exception {
        start();
        // no login, so no XXX order: the pay fails at once
        XXXPlatform.getInstance().pay(activity, pay());
        // Before login there is no XXX order, so the failure code 11 arrives without any dialog.
        await(() -> game.heard.contains("pay:11"));

        login();
        XXXFlows.oneTapLogin();
        await(() -> game.heard.contains("login:4:1"));
        assertTrue(server.requests().contains("POST /api/auth"));

        // pays in a row, each reported once: unpaid, one whose dialog is closed (not reported), then paid
        PayParams first = pay();
        XXXPlatform.getInstance().pay(activity, first);
        XXXFlows.alipay();
        // Two pay results so far: the failure from before login and this unpaid one.
        await(() -> game.of("pay:").size() == 2);
        String gtOrder = IAPManager.getRecentOrderInfo().getString("orderId");
        // The order made by the game tools carries the XXX order id in extra.extInfo, which links
        // the two orders on the server.
        assertEquals(first.getOrderID(), server.order(gtOrder).getJSONObject("extra").getString("extInfo"));
        assertEquals("com.example.game.pay6", server.order(first.getOrderID()).getString("product_id"));
        XXXPlatform.getInstance().pay(activity, pay());
        XXXFlows.dialogWith(R.id.button_close).findViewById(R.id.button_close).performClick();
        PayTask.setPaidForTest(true);
        try {
            XXXPlatform.getInstance().pay(activity, pay());
            XXXFlows.alipay();
            await(() -> game.heard.contains("pay:10"));
        } finally {
            PayTask.setPaidForTest(false);
        }
        // Lets any late report run before the exact list check, which also proves the closed
        // dialog reported nothing.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(Arrays.asList("pay:11", "pay:11", "pay:10"), game.of("pay:"));

        // entering the game and a level-up reach the XXX server, which checks their signs
        XXXPlatform.getInstance().submitExtraData(role(UserExtraData.TYPE_ENTER_GAME));
        XXXPlatform.getInstance().submitExtraData(role(UserExtraData.TYPE_LEVEL_UP));
        await(() -> XXXFlows.logs("submit user info success") == 2);
        assertTrue(server.requests().containsAll(Arrays.asList("POST /api/roleLogin", "POST /api/setRoleGrade")));

        // a sign the XXX server refuses: login code 5 (stored ticket, so no dialog this time)
        Thread.sleep(1600); // past the server-auth throttle
        String key = XXXSDK.getInstance().getAppKey();
        // Putting in a wrong app key makes the signs fail on the server; the key is put back right
        // after so later steps sign correctly.
        XXXSDK.getInstance().getSDKParams().put("XXX_APPKEY", "not-the-key");
        login();
        await(() -> game.heard.contains("login:5:2"));
        XXXSDK.getInstance().getSDKParams().put("XXX_APPKEY", key);
        // A missing key gives null from getInt rather than an exception.
        assertNull(XXXSDK.getInstance().getSDKParams().getInt("NO_SUCH_KEY"));

        // after a logout, a pay creates no XXX order: it fails at once
        XXXPlatform.getInstance().logout();
        await(() -> game.heard.contains("logout"));
        // Counts order requests before the pay, so an unchanged count proves the pay after logout
        // made none.
        long orders = server.requests().stream().filter("POST /api/getOrder"::equals).count();
        XXXPlatform.getInstance().pay(activity, pay());
        await(() -> game.of("pay:").size() == 4);
        assertEquals("pay:11", game.of("pay:").get(3));
        assertEquals(orders, server.requests().stream().filter("POST /api/getOrder"::equals).count());

        boolean[] exited = {false};
        XXXPlatform.getInstance().exitSDK(() -> exited[0] = true);
        XXXPlatform.getInstance().bind("facebook");
        XXXPlatform.getInstance().unbind("facebook");
        XXXPlatform.getInstance().querySkus(activity, new ArrayList<>(Arrays.asList("com.example.game.pay6")));
        XXXShare.getInstance().launchReviewFlow();
        // Awaiting the exit callback also gives the bind, unbind and review calls time to log.
        await(() -> exited[0]);
        assertTrue(logged("bind is not supported by this channel") && logged("unbind is not supported by this channel"));
        assertTrue(logged("launchReviewFlow is not supported by this channel"));
        // querySkus is supported by this channel, so it must not log the unsupported message.
        assertFalse(logged("querySkus is not supported by this channel"));
        // Every listener call in this test arrived on the main looper.
        assertFalse(game.offMain);
    }

    @Test
    public void failedLoginIsCode5AndQuickRetriesAreDropped() throws Exception {
        start();
        // A stored ticket the server does not know makes the login go to register and fail with
        // code 5.
        GTStorage.setStorage("VELVABEX_USER_TICKET", "no-such-ticket");
        long registers = registers();
        login();
        // Called right away, with no spacing, so the debounce drops it; only one result and one
        // register request may follow.
        XXXPlatform.getInstance().login(activity); // within 1500 ms: dropped
        await(() -> game.heard.contains("login:5:0"));
        // Runs anything still queued, so a second login result, if one came, would be counted by
        // the size check.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, game.of("login:").size());
        assertEquals(registers + 1, registers());
    }

    private static long registers() {
        return server.requests().stream().filter("POST /default/userV3/register"::equals).count();
    }

    @Test
    public void resultCodesReachTheirListenerAndLifecycleIsForwarded() {
        start();
        game.heard.clear();
        // 15 codes go in and 13 entries come out: codes 4 and 99 produce no entry, and code 5
        // reports as a login with token state 0.
        for (int code : new int[]{1, 2, 40, 41, 4, 5, 10, 11, 33, 34, 38, 39, 36, 37, 99}) {
            XXXSDK.getInstance().onResult(code, "msg");
        }
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(Arrays.asList("init:1", "init:2", "init:40", "init:41", "login:5:0", "pay:10", "pay:11",
                "pay:33", "pay:34", "pay:38", "pay:39", "bind:36", "bind:37"), game.heard);

        // setup() has already run create, start and resume before the callback is set, so those
        // steps are not recorded.
        ActivityController<GameActivity> c = Robolectric.buildActivity(GameActivity.class).setup();
        List<String> seen = new ArrayList<>();
        XXXSDK.getInstance().setActivityCallback(new ActivityCallbackAdapter() {
            public void onStart() { seen.add("start"); }
            public void onRestart() { seen.add("restart"); }
            public void onResume() { seen.add("resume"); }
            public void onPause() { seen.add("pause"); }
            public void onStop() { seen.add("stop"); }
            public void onDestroy() { seen.add("destroy"); }
            public void onNewIntent(Intent i) { seen.add("intent"); }
            public void onActivityResult(int req, int res, Intent d) { seen.add("result:" + req); }
            public void onConfigurationChanged(Configuration cfg) { seen.add("config"); }
            public void onRequestPermissionResult(int req, String[] p, int[] g) { seen.add("permission:" + req); }
        });
        // restart() records onRestart followed by onStart, as the expected list shows.
        c.pause().stop().restart().resume().newIntent(new Intent());
        c.get().onActivityResult(7, -1, null);
        c.get().onConfigurationChanged(new Configuration());
        c.get().onRequestPermissionsResult(3, new String[]{"android.permission.CAMERA"}, new int[]{0});
        c.pause().stop().destroy();
        assertEquals(Arrays.asList("pause", "stop", "restart", "start", "resume", "intent", "result:7", "config",
                "permission:3", "pause", "stop", "destroy"), seen);
    }
}
