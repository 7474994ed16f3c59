// Stand-in for the VasDolly channel reader (com.tencent.vasdolly.helper.ChannelReaderUtil): reads the channel that packaging
// wrote into the installed APK (its zip comment); null where there is none or no file.
package com.tencent.vasdolly.helper;

import android.content.Context;

import java.util.zip.ZipFile;

public class ChannelReaderUtil {
    public static String getChannel(Context context) {
        try (ZipFile apk = new ZipFile(context.getApplicationInfo().sourceDir)) {
            // Whole trimmed zip comment only; VasDolly also reads the signing block.
            String channel = apk.getComment();
            return channel == null || channel.trim().isEmpty() ? null : channel.trim();
        } catch (Exception e) {
            return null;
        }
    }
}
