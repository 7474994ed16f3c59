/*
 * Pay adapter that reports every method as supported. pay relies on VelvabexSDK having stored a
 * logged-in user, because its order payload reads that user's openid.
 */
package com.xxx.sdk;

import android.app.Activity;

import com.xxx.sdk.base.PayParams;
import com.xxx.sdk.inter.IPay;

import java.util.ArrayList;

/**
 * Forwards pay to the VelvabexSDK singleton. querySkus does nothing.
 */
public class VelvabexPay implements IPay {

    public VelvabexPay(Activity context) {

    }

    @Override
    public boolean isSupportMethod(String methodName) {
        return true;
    }

    @Override
    public void pay(PayParams data) {
        VelvabexSDK.getInstance().pay(data);
    }

    @Override
    public void querySkus(ArrayList<String> ids) {

    }

}
