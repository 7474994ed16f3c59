/*
 * Walks the pay flow from product lookup to payment results through the JavaScript and Unity
 * bridges and IAPManager. The callback form of the pay-method dialog only reports the chosen
 * method to script; requestPay goes on to create an order, which needs a logged-in user, and then
 * calls Alipay. Order matters: products must have loaded, a failed order leaves the dialog open
 * for a retry after login, and PayTask's paid switch is reset in finally. The distribution channel
 * stored in GTStorage changes both login and which adapter takes a payment.
 */
package com.velvabex.gametools.iap;

import android.app.Dialog;
import android.widget.TextView;

import com.alipay.sdk.app.PayTask;
import com.android.volley.RequestQueue;
import com.tencent.mm.opensdk.diffdev.DiffDevOAuthFactory;
import com.velvabex.gametools.JavaScriptProxy;
import com.velvabex.gametools.R;
import com.velvabex.gametools.extra.NativeCallback;
import com.velvabex.gametools.login.LoginManager;
import com.velvabex.gametools.storage.GTStorage;
import com.velvabex.gametools.uitls.AppTestBase;
import com.velvabex.gametools.uitls.HTTPUtils;
import com.velvabex.gametools.unity.UnityProxy;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.*;

/** Product list, pay-method dialog, order + Alipay, pay by method / channel, pay listeners. */
public class PayTest extends AppTestBase {
    private final List<String> js = new ArrayList<>();
    private final List<Boolean> unityResults = new ArrayList<>();

    /**
     * Opens the pay-method dialog for callback key "k" and returns whatever dialog is latest; for
     * an unknown product no new dialog opens.
     */
    private Dialog choose(String params) {
        JavaScriptProxy.showPayMethod("k", params);
        return ShadowDialog.getLatestDialog();
    }

    private String lastJs() {
        return js.get(js.size() - 1);
    }

    @Test
    public void productsOrderAndPay() throws Exception {
        AtomicBoolean products = new AtomicBoolean();
        // compareAndSet only writes while the flag is false, so once a finished getProductList
        // request sets it true, later requests never clear it.
        HTTPUtils.getRequestQueue().addRequestEventListener((request, event) -> products.compareAndSet(false,
                event == RequestQueue.RequestEvent.REQUEST_FINISHED && request.getUrl().endsWith("/getProductList")));
        startGame();
        JavaScriptProxy.setJSCodeRunner(js::add);
        JavaScriptProxy.gameIsReady();

        // an unknown product is answered -1 without a dialog
        choose("{\"product\":\"com.example.game.none\"}");
        assertEquals("gt.native.invokeCallback('k',true,'{\"method\":-1}')", lastJs());
        assertEquals("未查询到商品信息，稍后重试", ShadowToast.getTextOfLatestToast());

        // the dialog of the callback form shows the listed product and only reports the choice
        await(products::get);
        String pay30 = "{\"product\":\"com.example.game.pay30\",\"amount\":2,\"extra\":{\"role\":\"r1\"}}";
        Dialog dialog = choose(pay30);
        assertEquals("300元宝", ((TextView) dialog.findViewById(R.id.description)).getText().toString());
        // The listed price 3000 is shown as ￥30.00; with amount 2 the order below totals 6000.
        assertEquals("￥30.00", ((TextView) dialog.findViewById(R.id.price)).getText().toString());
        dialog.findViewById(R.id.button_alipay).performClick();
        // Each button closes the dialog and reports one method: Alipay 10, WeChat 0 with an
        // unsupported toast, close -2.
        assertFalse(dialog.isShowing());
        assertEquals("gt.native.invokeCallback('k',true,'{\"method\":10}')", lastJs());
        choose(pay30).findViewById(R.id.button_wechat_pay).performClick();
        assertEquals("gt.native.invokeCallback('k',true,'{\"method\":0}')", lastJs());
        assertEquals("暂不支持", ShadowToast.getTextOfLatestToast());
        choose(pay30).findViewById(R.id.button_close).performClick();
        assertEquals("gt.native.invokeCallback('k',true,'{\"method\":-2}')", lastJs());
        // Only the callback form was used so far, so no order request may have reached the server.
        assertFalse(server.requests().contains("POST /default/product/createOrder"));

        // Unity's listener, registered twice, is told once per result
        NativeCallback unity = new NativeCallback() {
            @Override
            public void OnBoolResult(boolean result) {
                unityResults.add(result);
            }

            @Override
            public void OnStringResult(String result) {
            }
        };
        UnityProxy.onPayResult(unity);
        // Registering the same callback twice must not double delivery; after the first result
        // unityResults holds exactly one entry.
        UnityProxy.onPayResult(unity);

        // order + pay: without a logged-in user the order fails and the dialog stays open
        UnityProxy.requestPay(pay30);
        dialog = ShadowDialog.getLatestDialog();
        dialog.findViewById(R.id.button_alipay).performClick();
        Dialog loading = ShadowDialog.getLatestDialog();
        // Picking Alipay opens a loading dialog on top of the pay dialog while the order is
        // created.
        assertEquals("生成订单...", ((TextView) loading.findViewById(R.id.title)).getText().toString());
        await(() -> "生成订单失败(3)".equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(loading.isShowing());
        assertTrue(dialog.isShowing());

        // a channel that skips the anti-addiction check keeps the login short
        GTStorage.setStorage("INTERNAL_DISTRIBUTION_CHANNEL", "AiQu");
        AtomicBoolean loggedIn = new AtomicBoolean();
        LoginManager.login("WeChatQRCode", (success, result) -> loggedIn.set(success));
        String code = server.issueWeChatCode();
        // scan is retried on every poll until the login callback reports success.
        await(() -> {
            DiffDevOAuthFactory.getDiffDevOAuth().scan(code);
            return loggedIn.get();
        });
        GTStorage.setStorage("INTERNAL_DISTRIBUTION_CHANNEL", "");

        // logged in: the order is made and Alipay, unpaid by default, reports failure
        dialog.findViewById(R.id.button_alipay).performClick();
        await(() -> unityResults.size() == 1);
        assertEquals(false, unityResults.get(0));
        assertEquals("6001:用户中途取消", ShadowToast.getTextOfLatestToast());
        assertFalse(dialog.isShowing());
        JSONObject recent = IAPManager.getRecentOrderInfo();
        JSONObject order = server.order(recent.getString("orderId"));
        assertEquals(2, order.getInt("productNum"));
        // amount is productNum times the listed price: 2 × 3000 = 6000; paymentMode matches the
        // Alipay button's 10.
        assertEquals(6000, order.getInt("amount"));
        assertEquals(10, order.getInt("paymentMode"));
        assertEquals("r1", order.getJSONObject("extra").getString("role"));
        assertEquals(3000, recent.getInt("price"));

        // Reset in finally so later tests see the unpaid default again.
        PayTask.setPaidForTest(true);
        try {
            // paid: payWithMethod and requestPay (no channel, one adapter) both reach Alipay
            IAPManager.payWithMethod(recent.getString("params"), 10);
            await(() -> unityResults.size() == 2);
            // With no channel set and only one adapter registered, requestPay goes straight to
            // Alipay.
            IAPManager.requestPay(recent.getString("params"));
            await(() -> unityResults.size() == 3);
            assertEquals(true, unityResults.get(1));
            assertEquals(true, unityResults.get(2));

            // a known channel goes to its own adapter
            List<String> channelPays = new ArrayList<>();
            // The instance initializer sets this adapter's PayMethod to 160; with the channel set,
            // requestPay hands the raw order string to it.
            IAPManager.registAdapter(new IAPAdapter() {
                {
                    PayMethod = 160;
                }

                @Override
                public void requestPay(String orderInfo) {
                    channelPays.add(orderInfo);
                }
            });
            GTStorage.setStorage("INTERNAL_DISTRIBUTION_CHANNEL", "AiQu");
            IAPManager.requestPay("aiqu-order");
            assertEquals(List.of("aiqu-order"), channelPays);

            // after offPayResult Unity hears no more results
            UnityProxy.offPayResult(unity);
            AtomicBoolean heard = new AtomicBoolean();
            // A second listener shows a result was still delivered while the Unity count stays at
            // 3.
            IAPManager.listenOnPayResult(heard::set);
            IAPManager.payWithMethod(recent.getString("params"), 10);
            await(heard::get);
            assertEquals(3, unityResults.size());
        } finally {
            PayTask.setPaidForTest(false);
        }
    }
}
