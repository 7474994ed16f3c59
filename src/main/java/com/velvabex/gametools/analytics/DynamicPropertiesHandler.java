/*
 * Supplies a JSONObject of properties to EventTracker.setDynamicProperties.
 */
package com.velvabex.gametools.analytics;

import org.json.JSONObject;

public interface DynamicPropertiesHandler {
    JSONObject getDynamicSuperProperties();
}
