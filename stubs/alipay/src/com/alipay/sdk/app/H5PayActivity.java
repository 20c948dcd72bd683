package com.alipay.sdk.app;

import android.app.Activity;

/**
 * Stand-in for the Alipay SDK's H5PayActivity, the SDK's web checkout screen (the SDK is not served). Only the static
 * field the app reads is here; nothing in the app opens the screen.
 */
public class H5PayActivity extends Activity {
    /** A resource id the SDK keeps in a static field (read, unused, by HostBridge). */
    public static int q6;
}
