/*
 * Text form of DynamicPropertiesHandler; the caller must parse the returned string.
 */
package com.velvabex.gametools.analytics;

/**
 * Handed in by Unity; returns the dynamic properties as JSON object text.
 */
public interface StringDynamicPropertiesHandler {
    String GetDynamicProperties();
}
