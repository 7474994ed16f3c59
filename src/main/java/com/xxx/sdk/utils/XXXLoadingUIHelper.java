package com.xxx.sdk.utils;

import android.app.AlertDialog;
import android.content.Context;
import android.widget.ProgressBar;

import com.xxx.sdk.XXXSDK;

/**
 * One dialog is shared across the whole process. It is built for the Context of the latest
 * createProgress, and calls with that same Context reuse it.
 */
public class XXXLoadingUIHelper {

    private static AlertDialog progressDialog = null;
    private static Context progressContext = null;

    public static void createProgress(Context context) {
        // A different Context, such as a new Activity after the first one finished, gets a new
        // dialog, so the old Activity's window is neither used nor kept.
        if (progressDialog == null || progressContext != context) {
            progressContext = context;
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
