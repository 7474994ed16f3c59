// Stand-in for the WeChat open SDK's QR login (com.tencent.mm.opensdk.diffdev.DiffDevOAuthFactory).
// auth() hands over a small generated QR-like PNG (a plain pattern, encoding nothing) and its path;
// the phone's part is scan(authCode). stopAuth ends the session.
package com.tencent.mm.opensdk.diffdev;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.util.Log;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;

public class DiffDevOAuthFactory {
    private static final IDiffDevOAuth INSTANCE = new IDiffDevOAuth() {
        private final List<OAuthListener> listeners = new ArrayList<>();
        private boolean active;

        @Override
        public synchronized boolean auth(String appId, String scope, String nonceStr, String timestamp, String signature, OAuthListener listener) {
            Log.i("DiffDevOAuth", "auth appId:" + appId + " scope:" + scope);
            listeners.add(listener);
            active = true;
            // The pattern depends only on a hash of the auth arguments, so identical requests give
            // identical images, whereas the SDK fetches a fresh QR code from WeChat's server for
            // each session.
            int seed = (appId + nonceStr + timestamp + signature).hashCode();
            Bitmap bitmap = Bitmap.createBitmap(25, 25, Bitmap.Config.ARGB_8888);
            for (int x = 0; x < 25; x++) {
                for (int y = 0; y < 25; y++) {
                    bitmap.setPixel(x, y, ((seed >> ((x * 7 + y * 3) % 31)) & 1) == 1 ? Color.BLACK : Color.WHITE);
                }
            }
            ByteArrayOutputStream png = new ByteArrayOutputStream();
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, png);
            String path = "";
            try {
                File file = File.createTempFile("wechat-qrcode-", ".png");
                try (FileOutputStream out = new FileOutputStream(file)) {
                    out.write(png.toByteArray());
                }
                path = file.getAbsolutePath();
            } catch (Exception e) {
                Log.e("DiffDevOAuth", "qrcode file: " + e);
            }
            for (OAuthListener l : new ArrayList<>(listeners)) l.onAuthGotQrcode(path, png.toByteArray());
            return true;
        }

        @Override
        public synchronized void removeAllListeners() {
            listeners.clear();
        }

        @Override
        public synchronized boolean stopAuth() {
            active = false;
            return true;
        }

        @Override
        public void scan(String authCode) {
            List<OAuthListener> current;
            synchronized (this) {
                if (!active) return;
                active = false;
                current = new ArrayList<>(listeners);
            }
            for (OAuthListener l : current) l.onQrcodeScanned();
            for (OAuthListener l : current) {
                if (authCode == null) l.onAuthFinish(OAuthErrCode.WechatAuth_Err_Cancel, null);
                else l.onAuthFinish(OAuthErrCode.WechatAuth_Err_OK, authCode);
            }
        }
    };

    public static IDiffDevOAuth getDiffDevOAuth() {
        return INSTANCE;
    }
}
