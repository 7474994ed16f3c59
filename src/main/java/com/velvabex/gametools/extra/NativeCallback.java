/*
 * Engine-side callback taking either a boolean or a string result.
 */
package com.velvabex.gametools.extra;

/**
 * Implemented on the engine (Unity) side and handed to UnityProxy.
 */
public interface NativeCallback {
    void OnBoolResult(boolean result);

    void OnStringResult(String result);
}
