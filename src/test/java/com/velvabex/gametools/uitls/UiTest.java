/*
 * Checks the game tools' dialogs and toasts after a full start: the CADPA age tip from both
 * engines, toast text parsing, the modal's two JS callback formats, and the single loading dialog.
 * It also covers a loading show and hide made from a background thread. Every JS script the tools
 * emit is captured in a list, so the callback text can be compared exactly.
 */
package com.velvabex.gametools.uitls;

import android.app.Dialog;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import com.velvabex.gametools.JavaScriptProxy;
import com.velvabex.gametools.R;
import com.velvabex.gametools.storage.GTStorage;
import com.velvabex.gametools.unity.UnityProxy;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

/** CADPA age tip (JS, Unity), toast, modal (JS callback formats), loading. */
public class UiTest extends AppTestBase {
    /**
     * Reads a TextView's text in the dialog; a view with that id that is not a TextView fails with
     * a ClassCastException.
     */
    private static String text(Dialog dialog, int id) {
        return ((TextView) dialog.findViewById(id)).getText().toString();
    }

    @Test
    public void tipToastModalLoading() throws Exception {
        List<String> js = new ArrayList<>();
        JavaScriptProxy.setJSCodeRunner(js::add);
        // Called before any activity exists; this must return without throwing, so startGame below
        // still runs.
        JavaScriptProxy.showToast("no game window yet: nothing to show it on");
        startGame();

        // CADPA tip: built-in text, or the stored one; only the close button closes it
        JavaScriptProxy.showCADPATip();
        Dialog tip = ShadowDialog.getLatestDialog();
        assertTrue(text(tip, R.id.content).startsWith("1）本游戏是一款玩法简单的合成类游戏，适用于16周岁及以上用户"));
        // Back leaves the tip showing, so the test also proves the dialog is not cancelable.
        tip.onBackPressed();
        assertTrue(tip.isShowing());
        tip.findViewById(R.id.btn_close).performClick();
        assertFalse(tip.isShowing());
        // A stored tip text replaces the built-in one; the Unity entry point reads the same
        // storage key as the JS one.
        GTStorage.setStorage("INTERNAL_CADPA_TIP", "适用于8周岁以上");
        UnityProxy.showCADPATip();
        tip = ShadowDialog.getLatestDialog();
        assertEquals("适用于8周岁以上", text(tip, R.id.content));
        tip.findViewById(R.id.btn_close).performClick();
        assertFalse(tip.isShowing());

        // toast: a JSON message shows its title, anything else as it is
        JavaScriptProxy.showToast("{\"title\":\"已领取\"}");
        assertEquals("已领取", ShadowToast.getTextOfLatestToast());
        // The toast's duration is 1500 as set by showToast, not one of the short or long
        // constants.
        assertEquals(1500, ShadowToast.getLatestToast().getDuration());
        // Text that starts like JSON but does not parse is shown as given, rather than being
        // dropped or throwing.
        JavaScriptProxy.showToast("{坏");
        assertEquals("{坏", ShadowToast.getTextOfLatestToast());

        // an engine started with startNativeInitialize, not gameIsReady: a JSON answer through
        // invokeCallback, at once
        JavaScriptProxy.startNativeInitialize("0123456789abcdef0123456789abcdef");
        assertTrue(JavaScriptProxy.isNativeInitialize());
        JavaScriptProxy.showModal("标题", "内容", "取消", "确定", "m1");
        Dialog modal = ShadowDialog.getLatestDialog();
        assertEquals("标题", text(modal, R.id.title));
        assertEquals("内容", text(modal, R.id.content));
        assertEquals("确定", text(modal, R.id.agree));
        assertEquals("取消", text(modal, R.id.disagree));
        modal.findViewById(R.id.disagree).performClick();
        assertFalse(modal.isShowing());
        // contains is used because other scripts may have been captured earlier; the cancel click
        // yields confirm false and cancel true.
        assertTrue(js.contains("gt.native.invokeCallback('m1',true,'{\"confirm\":false,\"cancel\":true}')"));
        // From here on, modals answer in the positional callback format.
        JavaScriptProxy.gameIsReady();

        // after gameIsReady: positional (confirm, cancel); no cancel text hides the cancel button
        JavaScriptProxy.showModal("标题", "内容", "", "确定", "m2");
        modal = ShadowDialog.getLatestDialog();
        assertEquals(View.GONE, modal.findViewById(R.id.disagree).getVisibility());
        modal.findViewById(R.id.agree).performClick();
        // Only the latest script is compared, so earlier captured scripts do not matter.
        assertEquals("AppProxy.PROXY.callCallback(\"m2\",true,false)", js.get(js.size() - 1));

        // loading: one dialog at a time, hidden on request
        JavaScriptProxy.showLoading("加载中");
        Dialog loading = ShadowDialog.getLatestDialog();
        assertEquals("加载中", text(loading, R.id.title));
        JavaScriptProxy.showLoading("再次");
        // A second show while one is open reuses that dialog instead of stacking a new one.
        assertSame(loading, ShadowDialog.getLatestDialog());
        JavaScriptProxy.hideLoading();
        assertFalse(loading.isShowing());
        JavaScriptProxy.showLoading("第二次");
        assertEquals("第二次", text(ShadowDialog.getLatestDialog(), R.id.title));
        JavaScriptProxy.hideLoading();
        // from the engine's thread: a hide right after the show still closes it
        Thread engine = new Thread(() -> {
            JavaScriptProxy.showLoading("引擎");
            JavaScriptProxy.hideLoading();
        });
        engine.start();
        engine.join();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("引擎", text(ShadowDialog.getLatestDialog(), R.id.title));
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
    }
}
