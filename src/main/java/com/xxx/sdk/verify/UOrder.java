/*
 * Holds an order ID and an extension string. XXXProxy fills these with the server's order_id and
 * the whole reply data object as a JSON string.
 */
package com.xxx.sdk.verify;

public class UOrder {
    private String order;
    private String extension;

    public UOrder(String order, String extension) {
        this.order = order;
        this.extension = extension;
    }

    public String getExtension() {
        return extension;
    }

    public String getOrder() {
        return order;
    }

    public void setExtension(String extension) {
        this.extension = extension;
    }

    public void setOrder(String order) {
        this.order = order;
    }
}
