package com.xxx.sdk.utils;

import android.app.AlertDialog;
import android.content.Context;
import android.widget.ProgressBar;

import com.xxx.sdk.XXXSDK;

/**
 * One dialog is shared across the whole process. It is built once, and every later call reuses it.
 */
public class XXXLoadingUIHelper {

    private static AlertDialog progressDialog = null;

    public static void createProgress(Context context) {
        // Later calls with a different Context keep the first dialog and its Context.
        if (progressDialog == null) {
            AlertDialog.Builder progressBuilder = new AlertDialog.Builder(context);
            progressBuilder.setTitle("Loading...");
            ProgressBar progressBar = new ProgressBar(context);
            progressBuilder.setView(progressBar);
            progressDialog = progressBuilder.create();
        }
    }

    public static void hideProgress() {
        // Both show and dismiss are posted to the main thread. Each does nothing until
        // createProgress has run.
        XXXSDK.getInstance().runOnMainThread(new Runnable() {
            @Override
            public void run() {
                if (progressDialog != null && progressDialog.isShowing()) {
                    progressDialog.dismiss();
                }
            }
        });
    }

    public static void showProgress() {
        XXXSDK.getInstance().runOnMainThread(new Runnable() {
            @Override
            public void run() {
                if (progressDialog != null && !progressDialog.isShowing()) {
                    progressDialog.show();
                }
            }
        });
    }
}
