// Stand-in for the Sigmob ad SDK (com.sigmob.windad): the SDK entry, started with the app id
// before any ad can load. Only the members SigmobAdapter calls.
package com.sigmob.windad;

import android.content.Context;
import android.util.Log;

public class WindAds {
    private static final WindAds INSTANCE = new WindAds();
    private String appId = "";

    public static WindAds sharedAds() {
        return INSTANCE;
    }

    public boolean startWithAppId(Context context, String appId) {
        this.appId = appId == null ? "" : appId;
        Log.i("WindAds", "start with app id " + this.appId);
        return isStarted();
    }

    boolean isStarted() {
        return !appId.isEmpty();
    }
}
