/*
 * Walks the demo app end to end: the splash hands over to the game activity, then every demo
 * button is tapped in an order that respects its dependencies. Init comes before login, login
 * before role and pay actions, and logout before the Back-key exit dialog. Views are found by
 * resource name through the activity's getId, and outcomes are read from toasts, logcat lines and
 * the tracker's event list. The final Back press traps the process exit and checks its status.
 */
package com.xxx.demo;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.view.KeyEvent;
import android.widget.TextView;

import com.alipay.sdk.app.PayTask;
import com.velvabex.gametools.R;
import com.velvabex.gametools.ad.AdTest;
import com.velvabex.gametools.analytics.GTAnalytics;
import com.velvabex.gametools.uitls.AppTestBase;
import com.velvabex.gametools.user.GTUser;
import com.xxx.sdk.SplashActivity;
import com.xxx.sdk.XXXFlows;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import static com.xxx.sdk.XXXFlows.logged;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The demo screen, reached from the splash, and every one of its buttons. */
public class DemoScreenTest extends AppTestBase {
    /**
     * Set once the splash has handed over; tap() depends on it.
     */
    private GameActivity demo;

    private void tap(String id) {
        // Resolves the view id from its resource name through the demo activity, so a renamed
        // layout id fails here with a null view.
        demo.findViewById(demo.getId(id)).performClick();
    }

    private static void toasted(String text) {
        await(() -> ShadowToast.showedToast(text));
    }

    @Test
    public void splashOpensTheDemoAndEveryButtonWorks() {
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        // Advancing the looper clock by 2100 ms is enough for the splash to start the next
        // activity.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2100));
        Intent next = shadowOf(splash).getNextStartedActivity();
        assertEquals(GameActivity.class.getName(), next.getComponent().getClassName());
        assertTrue(splash.isFinishing());

        // Built from the splash's own intent, so whatever extras the splash passes reach the demo.
        demo = Robolectric.buildActivity(GameActivity.class, next).setup().get();
        // The consent dialog's agree starts the SDK init, which reports through a toast.
        XXXFlows.dialogWith(R.id.agree).findViewById(R.id.agree).performClick();
        toasted("初始化成功");

        tap("button_login");
        XXXFlows.oneTapLogin();
        toasted("登录游戏服成功");
        TextView account = demo.findViewById(demo.getId("textView1"));
        assertEquals("已登录:" + GTUser.UserID, account.getText().toString());

        tap("role");
        tap("uprole");
        // Checked without await: both toasts appear when the buttons are tapped, while the
        // server-side submits finish later.
        assertTrue(ShadowToast.showedToast("角色上传成功") && ShadowToast.showedToast("角色升级成功"));
        // Each of the two role submits logs a success line, so the count must reach exactly 2.
        await(() -> XXXFlows.logs("submit user info success") == 2);

        // The pay task's paid flag is static; the finally block clears it so later tests see
        // unpaid payments.
        PayTask.setPaidForTest(true);
        try {
            tap("button_pay");
            XXXFlows.alipay();
            toasted("支付成功");
            // Lets any result still queued after the success toast run while the paid flag is
            // still set.
            shadowOf(Looper.getMainLooper()).idle();
        } finally {
            PayTask.setPaidForTest(false);
        }

        tap("bind");
        tap("unbind");
        tap("share_link");
        List<String> events = new ArrayList<>();
        // The tracker is registered after the earlier buttons, so only logEvent's events are
        // collected, in the order they were sent.
        GTAnalytics.addTracker("demo", new AdTest.Tracker(events));
        tap("logEvent");
        assertEquals(Arrays.asList("demo.time:game_time", "demo.trackFirst:af_tutorial_completion{}"), events);
        tap("bannerAd");
        tap("rewardVideoAd");
        // The rewarded video reports through logcat; awaiting this also gives the bind, unbind and
        // review taps time to log their lines.
        await(() -> logged("reward->true,played->true,ecpm->0"));
        assertTrue(logged("bind is not supported by this channel") && logged("unbind is not supported by this channel"));
        assertTrue(logged("launchReviewFlow is not supported by this channel") && logged("channel->PhoneNumber"));
        tap("popupAd");
        // Waits until the popup ad's dialog with a close button is showing; it is not closed here.
        XXXFlows.dialogWith(R.id.btn_close);

        tap("button_swich");
        toasted("用户调用登出");
        assertEquals("未登录", account.getText().toString());

        // Volume keys keep their default; Back: the exit dialog; "好吧" stays, "一会再玩" ends the game
        assertFalse(demo.onKeyDown(KeyEvent.KEYCODE_VOLUME_UP, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_VOLUME_UP)));
        demo.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        await(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
        AlertDialog stay = ShadowAlertDialog.getLatestAlertDialog();
        // The positive button closes the dialog and the activity keeps running.
        stay.getButton(Dialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(!demo.isFinishing() && !stay.isShowing());
        demo.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        // A second Back press must show a new dialog, which is told apart from the closed one by
        // identity.
        await(() -> ShadowAlertDialog.getLatestAlertDialog() != stay);
        AlertDialog exit = ShadowAlertDialog.getLatestAlertDialog();
        // The neutral button ends the game through System.exit(0), which exitStatus traps so the
        // JVM keeps running.
        assertEquals(Integer.valueOf(0), XXXFlows.exitStatus(exit.getButton(Dialog.BUTTON_NEUTRAL)::performClick));
        assertTrue(demo.isFinishing());
    }
}
