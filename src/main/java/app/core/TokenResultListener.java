/*
 * Receives the security SDK's token callback, stores the token in the caller's one-element array
 * and signals the waiting thread.
 */
package app.core;

import android.os.ConditionVariable;

import com.alipay.apmobilesecuritysdk.face.APSecuritySdk;

public final class TokenResultListener implements APSecuritySdk.InitResultListener {
    public final ConditionVariable latch;
    public final String[] tokenHolder;

    public TokenResultListener(String[] tokenHolder, ConditionVariable latch) {
        this.tokenHolder = tokenHolder;
        this.latch = latch;
    }

    @Override
    public final void onResult(APSecuritySdk.TokenResult tokenResult) {
        if (tokenResult != null) {
            String token = tokenResult.apdidToken;
            tokenHolder[0] = token;
        }
        // The latch opens even for a null result, so a waiter is never left blocked and sees the
        // holder unchanged.
        latch.open();
    }
}
