/*
 * Stand-in for the Alipay device-security SDK's APSecuritySdk (not served by any registry): only the listener and
 * result types the app names. Nothing here issues a device token; a listener that is called gets no token.
 */
package com.alipay.apmobilesecuritysdk.face;

public final class APSecuritySdk {
    private APSecuritySdk() {
    }

    public interface InitResultListener {
        void onResult(TokenResult tokenResult);
    }

    public static final class TokenResult {
        public String apdidToken;
    }
}
