/*
 * Callback with a success flag and a JSONObject of result data.
 */
package com.velvabex.gametools.extra;

import org.json.JSONObject;

public interface OperationCallback {
    void onResult(boolean success, JSONObject data);
}
