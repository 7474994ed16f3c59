/*
 * Callback that only signals completion, carrying no data.
 */
package com.velvabex.gametools.extra;

public interface VoidCallback {
    void onResult();
}
