// Stand-in for the Hume channel reader (com.bytedance.hume.readapk.HumeSDK): reads the same channel
// that packaging wrote into the installed APK (its zip comment) as the VasDolly stand-in; null
// where there is none or no file.
package com.bytedance.hume.readapk;

import android.content.Context;

import com.tencent.vasdolly.helper.ChannelReaderUtil;

public class HumeSDK {
    public static String getChannel(Context context) {
        return ChannelReaderUtil.getChannel(context);
    }
}
