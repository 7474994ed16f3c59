// Stand-in for the Aliyun number-auth SDK (com.mobile.auth.gatewayauth): the login page's looks.
// The stand-in shows no carrier page, so the builder keeps nothing.
package com.mobile.auth.gatewayauth;

public class AuthUIConfig {
    /**
     * Every setter drops its argument and create() returns an empty config, whereas the SDK's
     * builder keeps the values for the login page.
     */
    public static class Builder {
        public Builder setAppPrivacyOne(String name, String url) { return this; }
        public Builder setAppPrivacyTwo(String name, String url) { return this; }
        public Builder setPrivacyConectTexts(String[] texts) { return this; }
        public Builder setAppPrivacyColor(int baseColor, int protocolColor) { return this; }
        public Builder setPrivacyState(boolean checked) { return this; }
        public Builder setCheckboxHidden(boolean hidden) { return this; }
        public Builder setStatusBarColor(int color) { return this; }
        public Builder setStatusBarUIFlag(int flag) { return this; }
        public Builder setLightColor(boolean light) { return this; }
        public Builder setAuthPageActIn(String in, String out) { return this; }
        public Builder setAuthPageActOut(String in, String out) { return this; }
        public Builder setProtocolShakePath(String path) { return this; }
        public Builder setVendorPrivacyPrefix(String prefix) { return this; }
        public Builder setVendorPrivacySuffix(String suffix) { return this; }
        public Builder setLogoImgPath(String path) { return this; }
        public Builder setScreenOrientation(int orientation) { return this; }
        public AuthUIConfig create() { return new AuthUIConfig(); }
    }
}
