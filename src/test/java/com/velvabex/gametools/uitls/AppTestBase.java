/*
 * Base for the app-level tests. Before every test it points the SDK server URL, crash reporting
 * and the shared Volley queue at one StandInServer, which is started once per JVM. It also offers
 * startGame and await for driving the app. await is how tests wait: it pumps the main looper,
 * where Volley and the app deliver their answers, so any check on an asynchronous result should go
 * through it.
 */
package com.velvabex.gametools.uitls;

import android.app.Application;
import android.os.Looper;

import com.android.volley.toolbox.HurlStack;
import com.android.volley.toolbox.Volley;

import java.io.InputStream;
import java.util.Properties;
import java.util.function.BooleanSupplier;

import com.tencent.bugly.crashreport.CrashReport;
import com.unity3d.player.GameActivity;
import com.velvabex.gametools.R;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import standin.StandInServer;

import static org.robolectric.Shadows.shadowOf;

/**
 * The app as its users start it, with every request kept on this machine: the game server's hosts
 * and the XXX server URL setting both point at the in-process stand-in server.
 */
@RunWith(AppRunner.class)
public abstract class AppTestBase {
    /**
     * Static, so one server, started with the assets' XXX_APPKEY, serves every test class in the
     * JVM; nothing here stops it.
     */
    protected static StandInServer server;

    @Before
    public void keepRequestsHere() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // Only the first test in the JVM reads the properties file and starts the server; later
        // tests reuse it.
        if (server == null) {
            Properties config = new Properties();
            try (InputStream in = app.getAssets().open("xxx_sdk.properties")) {
                config.load(in);
            }
            server = StandInServer.start(config.getProperty("XXX_APPKEY"));
        }
        // Set again on every test, not only on the first start, because tests replace
        // HTTPUtils.requestQueue for their own cases; the fresh queue made here undoes that.
        System.setProperty("XXX_SERVER_URL", server.url());
        CrashReport.setServerUrl(server.url() + "/bugly");
        HTTPUtils.requestQueue = Volley.newRequestQueue(app,
                new HurlStack(url -> server.url() + url.replaceFirst("^https?://[^/]+", "")));
    }

    /**
     * Starts the game as the launcher hands over to it: the Unity game activity inits the XXX SDK,
     * which starts the game tools; the privacy dialog is agreed to, and the XXX init answers.
     */
    protected static GameActivity startGame() {
        GameActivity activity = Robolectric.buildActivity(GameActivity.class).setup().get();
        // Precondition: the first showing dialog must be the privacy consent, because its agree
        // button is clicked without checking the content.
        await(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());
        ShadowDialog.getLatestDialog().findViewById(R.id.agree).performClick();
        await(GameActivity::getIsInit);
        return activity;
    }

    /** Runs the main looper, where answers arrive, until the condition holds. */
    public static void await(BooleanSupplier condition) {
        // A 15 second wall-clock limit; a condition that is still false then fails the test with
        // an AssertionError instead of hanging it.
        long end = System.currentTimeMillis() + 15000;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out");
            }
            // Runs everything due on the main looper. The 5 ms sleep lets network and executor
            // threads make progress before the condition is checked again.
            shadowOf(Looper.getMainLooper()).idle();
            try {
                Thread.sleep(5);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }
}
