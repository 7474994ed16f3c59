/*
 * Drives a full cold start of the game activity through two config failures, the privacy prompt
 * and SDK start-up, then checks the JS and Unity entry points against the state that start left
 * behind. Requests are steered by swapping HTTPUtils.requestQueue between steps, so each retry
 * click meets a different server answer.
 */
package com.velvabex.gametools.uitls;

import android.app.Dialog;
import android.widget.TextView;

import com.android.volley.RequestQueue;
import com.android.volley.toolbox.HurlStack;
import com.android.volley.toolbox.Volley;
import com.unity3d.player.GameActivity;
import com.velvabex.gametools.JavaScriptProxy;
import com.velvabex.gametools.R;
import com.velvabex.gametools.config.GTConfig;
import com.velvabex.gametools.extra.NativeCallback;
import com.velvabex.gametools.login.LoginManager;
import com.velvabex.gametools.storage.GTStorage;
import com.velvabex.gametools.unity.UnityProxy;
import com.velvabex.gametools.user.GTUser;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/** The game start, from the XXX init of the game activity and from the JS and Unity engines. */
public class StartGameTest extends AppTestBase {

    /** A queue that sends every request to this path of the stand-in server instead. */
    private static RequestQueue queueTo(String path) {
        // Every request, whatever its URL, goes to this one path, which lets a test choose the
        // answer the config request gets.
        return Volley.newRequestQueue(RuntimeEnvironment.getApplication(), new HurlStack(url -> server.url() + path));
    }

    private static Dialog nextDialog(Dialog previous, String content) {
        // Requiring a dialog other than previous keeps a retry dialog that is still on screen from
        // being taken as the next one; with null, any showing dialog counts.
        await(() -> ShadowDialog.getLatestDialog() != previous && ShadowDialog.getLatestDialog().isShowing());
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(((TextView) dialog.findViewById(R.id.content)).getText().toString().contains(content));
        return dialog;
    }

    @Test
    public void configRetryPrivacyThenSdksStart() {
        List<String> js = new ArrayList<>();
        JavaScriptProxy.setJSCodeRunner(js::add);

        // A failing config request, then a refused config, each offer a retry.
        RequestQueue served = HTTPUtils.requestQueue;
        // An unknown path makes the config request itself fail, which gives the first retry
        // dialog.
        HTTPUtils.requestQueue = queueTo("/missing");
        GameActivity game = Robolectric.buildActivity(GameActivity.class).setup().get();
        Dialog retry = nextDialog(null, "应用配置请求失败，请重试");
        // A route that answers, but not with a config, gives the parse-failure retry dialog on the
        // next click.
        HTTPUtils.requestQueue = queueTo("/default/user/register");
        retry.findViewById(R.id.agree).performClick();
        retry = nextDialog(retry, "应用配置解析失败，请重试");
        // Restored before the click, so the third config request reaches the normal routes and
        // succeeds.
        HTTPUtils.requestQueue = served;
        retry.findViewById(R.id.agree).performClick();

        // The config arrives; privacy consent is asked, stored, and the game tools start.
        Dialog privacy = nextDialog(retry, "《隐私政策》");
        // Init waits for the privacy agree even after the config has loaded.
        assertFalse(GameActivity.getIsInit());
        privacy.findViewById(R.id.agree).performClick();
        await(GameActivity::getIsInit);
        assertTrue(GTStorage.getStorage("PRIVACY_POLICY", false));
        assertFalse(GTConfig.GameParamsConfig.RewardedVideoAdId.isEmpty());
        assertTrue(Arrays.asList(LoginManager.queryAvailableMethod()).containsAll(Arrays.asList("WeChatQRCode", "PhoneNumber")));
        await(JavaScriptProxy::isRewardVideoAdReady);
        // The server keeps a log of "METHOD path" strings; the product list request only has to
        // appear in it.
        await(() -> server.requests().contains("POST /default/product/getProductList"));

        // The JS engine: getPlatform, then gameIsReady runs the splash hook.
        assertEquals("Android", JavaScriptProxy.getPlatform());
        assertTrue(js.isEmpty());
        // The splash hook is queued with a delay: nothing has run before the looper clock moves,
        // and it has run exactly once after 100 ms of looper time.
        ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
        assertEquals(Arrays.asList("AppProxy.afterSplashAd();console.log('Splash is end.');"), js);
        // The key passed here becomes GTUser.AESKEY unchanged, and the engine then counts as
        // natively initialized.
        JavaScriptProxy.startNativeInitialize("0123456789abcdef0123456789abcdef");
        assertTrue(JavaScriptProxy.isNativeInitialize());
        assertEquals("0123456789abcdef0123456789abcdef", GTUser.AESKEY);

        // Unity: init answers true.
        boolean[] unity = {false};
        UnityProxy.init(new NativeCallback() {
            public void OnBoolResult(boolean result) { unity[0] = result; }
            public void OnStringResult(String result) { }
        });
        // Checked without await, so the callback must run before UnityProxy.init returns.
        assertTrue(unity[0]);
    }
}
