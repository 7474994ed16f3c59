// Stand-in for the Unity engine's UnityPlayer: UnitySendMessage logs each message and keeps it, as
// "object.method:message", in a list a run can read.
package com.unity3d.player;

import android.util.Log;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class UnityPlayer {
    public static final List<String> messages = Collections.synchronizedList(new ArrayList<>());

    /**
     * Records only; Unity invokes the method on the named GameObject.
     */
    public static void UnitySendMessage(String obj, String method, String msg) {
        String message = obj + "." + method + ":" + msg;
        Log.i("UnityPlayer", message);
        messages.add(message);
    }
}
