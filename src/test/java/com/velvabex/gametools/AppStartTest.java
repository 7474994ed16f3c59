/*
 * Robolectric tests of app start-up: how the core tracks the game activity's lifecycle, the
 * privacy dialog shown by the game activity and by the splash launcher, and where the launch
 * channel comes from. exitStatus lets the refusal paths, which call System.exit, be asserted
 * without ending the JVM, and JsBridgeTest reuses it; appLog reads the app's log tag so the
 * foreground and background lines can be checked.
 */
package com.velvabex.gametools;

import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.view.WindowManager;
import android.widget.TextView;

import com.unity3d.player.GameActivity;
import com.velvabex.gametools.extra.IActivityLifeListener;
import com.velvabex.gametools.storage.GTStorage;
import com.velvabex.gametools.uitls.AppTestBase;
import com.velvabex.gametools.user.GTUser;
import com.xxx.sdk.LvSplashActivity;

import java.io.File;
import java.io.FileOutputStream;
import java.security.Permission;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.TimeUnit;
import java.util.stream.Collectors;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowLooper;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The app as it starts, its game activity's lifecycle, the privacy dialog. The first test must
 * run first in its JVM: ProcessLifecycleOwner binds to the first Application only.
 */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class AppStartTest extends AppTestBase {

    /** Runs the action with System.exit blocked; the status it asked for, or -1. */
    static int exitStatus(Runnable action) {
        // A one-element array lets the anonymous SecurityManager record the status from inside its
        // method.
        int[] status = {-1};
        System.setSecurityManager(new SecurityManager() {
            // Allowing every other permission keeps the rest of the action running; only exit is
            // intercepted.
            public void checkPermission(Permission perm) { }
            // Throwing stops System.exit before the JVM ends; the exception then unwinds out of
            // the action.
            public void checkExit(int code) { status[0] = code; throw new SecurityException("exit"); }
        });
        try {
            // The SecurityException thrown by checkExit is expected and swallowed.
            action.run();
        } catch (SecurityException ignored) {
        } finally {
            // Removing the manager in finally restores normal exit even when the action throws
            // something else.
            System.setSecurityManager(null);
        }
        // Stays -1 when the action never called System.exit, as when an adapter takes over exit in
        // JsBridgeTest.
        return status[0];
    }

    private static List<String> appLog() {
        // Keeps only the message text of lines logged under the tag "_[K]_MLO", in order.
        return ShadowLog.getLogsForTag("_[K]_MLO").stream().map(item -> item.msg).collect(Collectors.toList());
    }

    @Test
    public void a_appStartTracksGameActivityLifecycleAndRefusalExits() throws Exception {
        assertEquals("Default", GTUser.LaunchChannel);
        List<String> events = new ArrayList<>();
        GTCore.getInstance().getMainActivityManager().registMainActivityLifeListener(new IActivityLifeListener() {
            public void onCreate(Bundle savedInstanceState) { events.add("create"); }
            public void onStart() { events.add("start"); }
            public void onResume() { events.add("resume"); }
            public void onPause() { events.add("pause"); }
            public void onStop() { events.add("stop"); }
        });
        // Not a main activity: not tracked, its lifecycle is not forwarded.
        LvSplashActivity splash = Robolectric.buildActivity(LvSplashActivity.class).create().get();
        // The splash's dialog is kept so the later wait can tell when a different dialog appears.
        Dialog splashDialog = ShadowDialog.getLatestDialog();
        assertTrue(events.isEmpty());
        // The splash keeps the screen on even though its lifecycle is not forwarded.
        assertTrue((splash.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON) != 0);

        ActivityController<GameActivity> game = Robolectric.buildActivity(GameActivity.class).setup();
        assertSame(game.get(), GTCore.getInstance().getGameActivity());
        // setup() runs create, start and resume, and each is forwarded in that order.
        assertEquals(Arrays.asList("create", "start", "resume"), events);
        assertEquals(Arrays.asList("应用回到前台"), appLog());

        // The game activity's start fetched the config and asks for consent; refusing ends the app.
        await(() -> ShadowDialog.getLatestDialog() != splashDialog);
        Dialog privacy = ShadowDialog.getLatestDialog();
        // The click runs inside exitStatus because refusing asks for exit status 0.
        assertEquals(0, exitStatus(() -> privacy.findViewById(R.id.disagree).performClick()));
        assertFalse(privacy.isShowing());
        // After refusal no consent is stored and the game never initialises.
        assertFalse(GTStorage.getStorage("PRIVACY_POLICY", false));
        assertFalse(GameActivity.getIsInit());

        game.pause().stop();
        // ProcessLifecycleOwner dispatches its stop event after a short delay, so the looper is
        // advanced a second before the background line is checked.
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        assertEquals(Arrays.asList("create", "start", "resume", "pause", "stop"), events);
        assertEquals(Arrays.asList("应用回到前台", "应用退到后台"), appLog());

        // A channel written into the installed APK is read before the "Default" fallback.
        File apk = File.createTempFile("channel", ".apk");
        // The temporary APK holds one empty manifest entry; the channel is written as the zip's
        // archive comment.
        try (ZipOutputStream zip = new ZipOutputStream(new FileOutputStream(apk))) {
            zip.putNextEntry(new ZipEntry("AndroidManifest.xml"));
            zip.closeEntry();
            zip.setComment("HuaWei");
        }
        Application app = RuntimeEnvironment.getApplication();
        // Pointing sourceDir at that file makes autoInit read its comment.
        app.getApplicationInfo().sourceDir = apk.getPath();
        GTCore.getInstance().autoInit(app);
        assertEquals("HuaWei", GTUser.LaunchChannel);
        apk.delete();
    }

    @Test
    public void b_privacyDialogAloneAndLauncher() {
        // The launcher asks first; refusing ends the app, agreeing opens the game activity.
        LvSplashActivity refused = Robolectric.buildActivity(LvSplashActivity.class).setup().get();
        // Refusal ends the app before any activity starts, so none is queued.
        assertEquals(0, exitStatus(() -> ShadowDialog.getLatestDialog().findViewById(R.id.disagree).performClick()));
        assertNull(shadowOf(refused).getNextStartedActivity());

        // Its links open the agreements in the browser.
        LvSplashActivity splash = Robolectric.buildActivity(LvSplashActivity.class).setup().get();
        // getSpans(60, 66) takes the first clickable span over that range of the dialog text.
        TextView text = ShadowDialog.getLatestDialog().findViewById(R.id.content);
        ((Spanned) text.getText()).getSpans(60, 66, ClickableSpan.class)[0].onClick(text);
        Intent browser = shadowOf(splash).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, browser.getAction());
        assertEquals("https://docs.example/EXTRAFILE/privacy.html", browser.getDataString());
        // Agreeing stores consent, starts GameActivity and finishes the splash.
        ShadowDialog.getLatestDialog().findViewById(R.id.agree).performClick();
        Intent next = shadowOf(splash).getNextStartedActivity();
        assertEquals(GameActivity.class.getName(), next.getComponent().getClassName());
        assertTrue(splash.isFinishing());
        assertTrue(GTStorage.getStorage("PRIVACY_POLICY", false));

        // The game activity it opens becomes the main activity; the stored consent is not asked again.
        GameActivity game = Robolectric.buildActivity(GameActivity.class, next).setup().get();
        assertSame(game, GTCore.getInstance().getGameActivity());
        // The latest dialog is remembered to prove that showPrivacyPolicy opens no new one.
        Dialog last = ShadowDialog.getLatestDialog();
        boolean[] agreed = {false};
        GTCore.getInstance().showPrivacyPolicy(ok -> agreed[0] = ok);
        // Runs pending main-thread work so the callback has run before agreed is checked.
        ShadowLooper.idleMainLooper();
        assertTrue(agreed[0]);
        assertSame(last, ShadowDialog.getLatestDialog());
    }
}
