/*
 * One product from the server's list, whose price fills IAPPayOptions.price.
 */
package com.velvabex.gametools.iap;

/**
 * One entry of the server's product list. price is in fen: 1999 shows as ￥19.99.
 */
public class IAPProductInfomation {
    public String productId;
    public String productName;
    public int price;
}
