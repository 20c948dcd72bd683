package com.alipay.sdk.app;

import android.app.Activity;
import android.os.Bundle;

/**
 * Stand-in for the Alipay SDK's H5PayActivity, the SDK's web checkout screen (the SDK is not served). No payment can
 * be made here: the screen closes at once with RESULT_CANCELED, so an order started through it stays unpaid.
 */
public class H5PayActivity extends Activity {
    /** A resource id the SDK keeps in a static field (read, unused, by HostBridge). */
    public static int q6;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setResult(RESULT_CANCELED);
        finish();
    }
}
