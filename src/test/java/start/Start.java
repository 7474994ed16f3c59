/*
 * Starts the program the way a user would under Robolectric and prints the visible text of each
 * screen and dialog to standard output. Each test builds the first activity. It then follows the
 * intents that activity starts through open, taps dialog buttons through tap, and prints view
 * trees through show and print. Robolectric's main looper does not run by itself, so every step
 * that posts work or starts an activity is followed by idling it, sometimes for a set span of
 * clock time. Several helpers read the latest dialog, so their output depends on which dialog was
 * created last.
 */
package start;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.unity3d.player.GameActivity;
import com.unity3d.player.UnityPlayer;
import com.velvabex.gametools.JavaScriptProxy;
import com.velvabex.gametools.R;
import com.velvabex.gametools.uitls.AppTestBase;
import com.xxx.sdk.LvSplashActivity;
import com.xxx.sdk.SplashActivity;

import java.time.Duration;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import static org.robolectric.Shadows.shadowOf;

/**
 * The start commands of the README, run under Robolectric against the stand-in server: each starts
 * the program the way its users do and prints what the screen shows.
 */
public class Start extends AppTestBase {

    /** The app from its launcher: privacy dialog, then the game activity. */
    @Test
    public void app() throws Exception {
        // setup() takes the activity through create, start and resume; the idle call then runs
        // posted work, which here shows the privacy dialog read on the next lines.
        Activity splash = Robolectric.buildActivity(LvSplashActivity.class).setup().get();
        ShadowLooper.idleMainLooper();
        show("launcher LvSplashActivity", splash.getWindow().getDecorView());
        show("dialog", ShadowDialog.getLatestDialog().getWindow().getDecorView());
        tap(R.id.agree);
        // Agreeing makes the splash start its next activity, and open builds that activity from
        // the recorded intent.
        Activity game = open(shadowOf(splash).getNextStartedActivity());
        // GameActivity.getIsInit is checked before the screen is printed, so the output shows the
        // state after the XXX init.
        await(GameActivity::getIsInit);
        show(game.getClass().getName() + " (XXX init done)", game.getWindow().getDecorView());
    }

    /** The demo: the splash fades in, then the demo screen; its XXX init asks for privacy consent. */
    @Test
    public void demo() throws Exception {
        Activity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        show("SplashActivity", splash.getWindow().getDecorView());
        // This advances the main looper's clock by three seconds so the splash's delayed work runs
        // before its started intent is read.
        shadowOf(android.os.Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        Activity demo = open(shadowOf(splash).getNextStartedActivity());
        // Tapping works on the consent dialog that the demo's init opened, which open has already
        // printed.
        tap(R.id.agree);
        await(() -> ShadowToast.getTextOfLatestToast() != null);
        System.out.println("toast: " + ShadowToast.getTextOfLatestToast());
        show(demo.getClass().getName(), demo.getWindow().getDecorView());
    }

    /** The JS engine's part: hands in a runner that prints the JS it gets, and calls getPlatform. */
    @Test
    public void javascript() {
        startGame();
        // The runner is set after startGame, and every JS string handed to it is printed with a
        // "JS <-" prefix.
        JavaScriptProxy.setJSCodeRunner(js -> System.out.println("JS <- " + js));
        System.out.println("getPlatform() = " + JavaScriptProxy.getPlatform());
        // One second of looper time lets the calls posted by getPlatform reach the runner before
        // the toast step.
        shadowOf(android.os.Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        JavaScriptProxy.showToast("你好");
        ShadowLooper.idleMainLooper();
        System.out.println("toast: " + ShadowToast.getTextOfLatestToast());
    }

    /** Unity's part: starts the bridge activity, calls its statics, prints the BridgeReceive messages. */
    @Test
    public void unity() {
        startGame();
        GameActivity.InRegister();
        GameActivity.RewardedVideoInit();
        GameActivity.showRewardVideoAd("{}");
        GameActivity.login("");
        shadowOf(android.os.Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        // UnityPlayer.messages holds what the bridge sent back through BridgeReceive, printed in
        // the order it was recorded.
        for (String message : UnityPlayer.messages) {
            System.out.println("Unity <- " + message);
        }
        // This assumes login opened a dialog; if none was ever created, getLatestDialog gives null
        // and the line fails.
        show("login dialog", ShadowDialog.getLatestDialog().getWindow().getDecorView());
    }

    private static Activity open(Intent intent) throws Exception {
        System.out.println("-> starts " + intent.getComponent().getClassName());
        // The class is loaded by the name in the intent; asSubclass throws if that class is not an
        // Activity.
        Class<? extends Activity> type = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
        // The intent is passed to buildActivity so the new activity receives its extras.
        Activity activity = Robolectric.buildActivity(type, intent).setup().get();
        ShadowLooper.idleMainLooper();
        Dialog dialog = ShadowDialog.getLatestDialog();
        // The latest dialog may belong to an earlier screen, so it is printed only while it is
        // still showing.
        if (dialog != null && dialog.isShowing()) {
            show("dialog", dialog.getWindow().getDecorView());
        }
        return activity;
    }

    private static void tap(int id) {
        // The id is looked up only in the latest dialog, which must exist and contain it; the cast
        // requires the view to be a TextView, as a Button is.
        View button = ShadowDialog.getLatestDialog().findViewById(id);
        System.out.println("-> taps [" + ((TextView) button).getText() + "]");
        button.performClick();
        ShadowLooper.idleMainLooper();
    }

    private static void show(String title, View root) {
        System.out.println("=== " + title);
        print(root);
    }

    private static void print(View view) {
        // A view that is GONE or INVISIBLE is skipped along with all of its children.
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            // An EditText counts as "input" even when it has a listener; otherwise a click
            // listener makes it a "button", and anything else is "text".
            String kind = view instanceof EditText ? "input" : view.hasOnClickListeners() ? "button" : "text";
            System.out.println("  " + kind + ": " + ((TextView) view).getText());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                print(((ViewGroup) view).getChildAt(i));
            }
        }
    }
}
