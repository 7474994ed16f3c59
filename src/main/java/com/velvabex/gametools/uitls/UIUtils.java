/*
 * Shows toasts, a single loading dialog and a two-button modal on the main activity that GTCore
 * reports, posting all view work to that activity's UI thread so callers may be on any thread.
 */
package com.velvabex.gametools.uitls;

import android.app.Activity;
import android.app.Dialog;
import android.view.Gravity;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.velvabex.gametools.GTCore;
import com.velvabex.gametools.R;

public class UIUtils {
    /**
     * At most one loading dialog exists at a time; null means none is showing.
     */
    private static Dialog LoadingDialog;

    public static void showToast(final String msg, int duration) {
        Activity activity = GTCore.getInstance().getMainActivityManager().getMainActivity();
        // With no main activity the toast is dropped silently.
        if (activity != null) activity.runOnUiThread(() -> {
            Toast toast = Toast.makeText(activity, msg, duration);
            toast.setGravity(Gravity.CENTER, 0, 0);
            toast.show();
        });
    }

    public static void showToast(final String msg) {
        showToast(msg, Toast.LENGTH_SHORT);
    }

    // LoadingDialog is read and written on the UI thread alone, so a hide follows the show
    // that came before it, whichever thread calls.
    public static void showLoading(String title) {
        Activity activity = GTCore.getInstance().getMainActivityManager().getMainActivity();
        if (activity != null) {
            activity.runOnUiThread(() -> {
                // A second show while one is visible is ignored, new title included.
                if (LoadingDialog == null) {
                    LoadingDialog = new Dialog(activity, R.style.custom_dialog);
                    LoadingDialog.setContentView(R.layout.dialog_loading);
                    // Back and outside touches cannot cancel it, so only hideLoading removes it.
                    LoadingDialog.setCancelable(false);
                    LoadingDialog.setCanceledOnTouchOutside(false);
                    TextView titleView = LoadingDialog.findViewById(R.id.title);
                    titleView.setText(title);
                    LoadingDialog.show();
                }
            });
        }
    }

    public static void hideLoading() {
        Activity activity = GTCore.getInstance().getMainActivityManager().getMainActivity();
        if (activity != null) activity.runOnUiThread(() -> {
            if (LoadingDialog != null) {
                LoadingDialog.dismiss();
                // Cleared so the next showLoading builds a new dialog on whatever activity is
                // current then.
                LoadingDialog = null;
            }
        });
    }

    public interface ShowModalCallback {
        void onResult(boolean success);
    }

    /**
     * Requires a main activity and a non-null callback; the dialog cannot be cancelled, so it
     * closes only through one of its two buttons.
     */
    public static void showModal(String title, String content, String cancel, String confirm, ShowModalCallback callback) {
        Activity activity = GTCore.getInstance().getMainActivityManager().getMainActivity();
        activity.runOnUiThread(() -> {
            Dialog d = new Dialog(activity, R.style.custom_dialog);
            d.setContentView(R.layout.dialog_show_modal);
            d.setCancelable(false);
            d.setCanceledOnTouchOutside(false);
            d.show();

            TextView disagree = d.findViewById(R.id.disagree);
            TextView agree = d.findViewById(R.id.agree);
            if (cancel != null && !cancel.isEmpty()) {
                disagree.setText(cancel);
            } else {
                // With no cancel text the disagree button is hidden, leaving agree as the only way
                // out, so callback then only ever receives true.
                disagree.setVisibility(View.GONE);
            }
            if (confirm != null && !confirm.isEmpty()) {
                // A null or empty confirm keeps whatever text the layout gives the agree button.
                agree.setText(confirm);
            }
            TextView titleTv = d.findViewById(R.id.title);
            titleTv.setText(title);
            TextView contentTv = d.findViewById(R.id.content);
            contentTv.setText(content);

            agree.setOnClickListener(view -> {
                // Dismissed first, so the dialog is already gone when callback runs.
                d.dismiss();
                callback.onResult(true);
            });
            disagree.setOnClickListener(view -> {
                d.dismiss();
                callback.onResult(false);
            });
        });
    }

}
