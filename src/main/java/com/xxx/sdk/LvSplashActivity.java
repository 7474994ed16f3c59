/*
 * Shows the lv_splash layout full screen and asks for privacy-policy consent before anything else.
 * Agreeing reads a class name from the app's game_main_activity meta-data, starts that activity
 * without a transition and finishes this one. Refusing ends the process with System.exit(0).
 */
package com.xxx.sdk;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

import com.velvabex.gametools.extra.PrivacyPolicy;

public class LvSplashActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The window feature must be requested before setContentView, so the title bar and
        // fullscreen flags are set first.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        View view = this.getLayoutInflater().inflate(AFResourceUtil.getLayoutId(this, "lv_splash"), null);
        setContentView(view);

        new PrivacyPolicy().show(this, new PrivacyPolicy.Callback() {
            @Override
            public void onResult(boolean isAgree) {
                if (isAgree) {
                    jumpToMain();
                } else {
                    System.exit(0);
                }
            }
        });
    }

    private void jumpToMain() {
        try {
            ApplicationInfo ai = getPackageManager().getApplicationInfo(getPackageName(), PackageManager.GET_META_DATA);
            Bundle bundle = ai.metaData;
            // Without meta-data nothing is started. If the key is missing, Class.forName gets null
            // and throws, and the exception is only printed. In both cases the splash stays on
            // screen.
            if (null != bundle) {
                String lauchActivity = bundle.getString("game_main_activity");
                Log.d("XXXSDK", "lauchActivity=" + lauchActivity);
                Class<?> lauch = Class.forName(lauchActivity);
                Intent intent = new Intent(LvSplashActivity.this, lauch);
                startActivity(intent);

                overridePendingTransition(0, 0);
                finish();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
