// Stand-in for the WeChat open SDK's QR login (com.tencent.mm.opensdk.diffdev): one QR session.
// scan() is the stand-in's own: a test or a try calls it in place of the user's phone.
package com.tencent.mm.opensdk.diffdev;

public interface IDiffDevOAuth {
    boolean auth(String appId, String scope, String nonceStr, String timestamp, String signature, OAuthListener listener);

    void removeAllListeners();

    boolean stopAuth();

    /** The phone scans the QR code, then confirms with authCode, or cancels when authCode is null. */
    void scan(String authCode);
}
