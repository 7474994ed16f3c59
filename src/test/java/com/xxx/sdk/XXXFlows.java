/*
 * Player actions for the tests: each helper waits with AppTestBase.await for the dialog it needs,
 * then clicks through it. Dialogs are matched by whether the latest one holds a given view, so an
 * earlier dialog that is still open is passed over. exitStatus runs an action with process exit
 * trapped, and logs and logged count logcat lines that the SDK writes.
 */
package com.xxx.sdk;

import android.app.Dialog;
import android.os.Looper;
import android.widget.EditText;

import com.velvabex.gametools.R;
import com.velvabex.gametools.uitls.AppTestBase;

import java.security.Permission;

import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;

import standin.StandInServer;

import static org.robolectric.Shadows.shadowOf;

/** What a player does in the game tools' dialogs that the XXX flows open. */
public final class XXXFlows {
    /** The showing latest dialog once it holds the view viewId. */
    public static Dialog dialogWith(int viewId) {
        // Only the latest dialog is looked at; an older dialog holding the view does not count.
        AppTestBase.await(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing()
                && ShadowDialog.getLatestDialog().findViewById(viewId) != null);
        return ShadowDialog.getLatestDialog();
    }

    /** Login-method dialog: one-tap phone login; the new player then passes the real-name form as an adult. */
    public static void oneTapLogin() {
        dialogWith(R.id.btn_phone_number).findViewById(R.id.btn_phone_number).performClick();
        // The real-name form opens after the one-tap click, so it is awaited by its submit button.
        Dialog form = dialogWith(R.id.btn_summit);
        ((EditText) form.findViewById(R.id.name_input)).setText("张三");
        ((EditText) form.findViewById(R.id.idcard_input)).setText(StandInServer.idNumber("19900101"));
        form.findViewById(R.id.btn_summit).performClick();
    }

    /** Pay-method dialog: Alipay. */
    public static void alipay() {
        dialogWith(R.id.button_alipay).findViewById(R.id.button_alipay).performClick();
    }

    /** Runs r, then the main looper, with System.exit trapped: the exit status, or null without an exit. */
    public static Integer exitStatus(Runnable r) {
        // A process-wide manager; checkExit turns System.exit(status) into a SecurityException
        // whose message is the status.
        System.setSecurityManager(new SecurityManager() {
            public void checkExit(int status) { throw new SecurityException(String.valueOf(status)); }
            // Every other permission check is allowed, so setting the manager back to null in
            // finally is not refused.
            public void checkPermission(Permission perm) { }
        });
        try {
            r.run();
            // The exit may be posted rather than called directly, so the main looper is run while
            // the trap is still in place.
            shadowOf(Looper.getMainLooper()).idle();
            return null;
        } catch (SecurityException e) {
            // The message holds the exit status as decimal text, for example "0" from
            // System.exit(0).
            return Integer.valueOf(e.getMessage());
        } finally {
            // Always removed, so later code and tests can exit normally and are not checked by
            // this manager.
            System.setSecurityManager(null);
        }
    }

    public static long logs(String msg) {
        // Counts logcat entries whose message equals msg exactly, across the whole test; a
        // substring does not count.
        return ShadowLog.getLogs().stream().filter(l -> msg.equals(l.msg)).count();
    }

    public static boolean logged(String msg) {
        return logs(msg) > 0;
    }
}
