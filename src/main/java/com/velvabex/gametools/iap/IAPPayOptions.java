/*
 * Options of one purchase as Gson reads them; extra is kept as a JsonObject tree, so its keys need
 * no matching fields.
 */
package com.velvabex.gametools.iap;

import com.google.gson.JsonObject;

/**
 * Pay params read by Gson: product is the product id, price is set from the product list.
 */
public class IAPPayOptions {
    public String product;
    public int amount;
    public int price;
    public JsonObject extra;
}
