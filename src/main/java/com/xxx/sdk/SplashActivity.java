/*
 * Shows the xxx_splash layout and fades its splash image in over two seconds. When the fade ends,
 * it starts the fixed game activity and finishes itself. Control passes from onCreate to
 * playSplashAnimation, and from the animation's end callback to launchMainActivity.
 */
package com.xxx.sdk;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.widget.ImageView;
import android.widget.RelativeLayout;

public class SplashActivity extends Activity {
    private void launchMainActivity() {
        try {
            // This class name is fixed: the demo's main activity.
            Class<?> lauch = Class.forName("com.xxx.demo.GameActivity");

            Intent intent = new Intent(this, lauch);
            startActivity(intent);
            // Finishing removes the splash from the back stack. If the class cannot be found, the
            // exception is printed and the splash stays.
            finish();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

        int res = getResources().getIdentifier("xxx_splash", "layout", getPackageName());
        setContentView(res);

        playSplashAnimation();
    }

    private void playSplashAnimation() {
        AlphaAnimation fadeIn = new AlphaAnimation(0.0F, 1.0F);
        // With a repeat count of 0 the fade plays once, so the REVERSE repeat mode never takes
        // effect; alpha goes from 0 to 1 over 2000 ms.
        fadeIn.setRepeatMode(Animation.REVERSE);
        fadeIn.setRepeatCount(0);
        fadeIn.setDuration(2000L);


        int splashImageId = getResources().getIdentifier("xxx_splash_img", "id", getPackageName());
        ImageView iv = findViewById(splashImageId);
        // Falls back to the first child of the shown layout's xxx_splash_layout view. That child
        // must be an ImageView, or the cast throws.
        if (iv == null) {
            int splashLayoutId = getResources().getIdentifier("xxx_splash_layout", "id", getPackageName());
            RelativeLayout splashLayout = findViewById(splashLayoutId);
            iv = (ImageView) splashLayout.getChildAt(0);
        }

        // setAnimation does not start the fade at once. It runs from the next frame drawn, which
        // comes after onCreate returns, so the listener attached below still receives
        // onAnimationEnd.
        iv.setAnimation(fadeIn);
        fadeIn.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                launchMainActivity();
            }
        });
    }
}
