/*
 * Base of one pay channel; requestPay gets the order information as one string.
 */
package com.velvabex.gametools.iap;

/**
 * 支付适配器，通过 IAPManager.registAdapter 注册，PayMethod 由子类设置
 */
public abstract class IAPAdapter {
    public int PayMethod;

    public abstract void requestPay(String orderInfo);
}
