package app.core;

import android.net.ConnectivityManager;
import android.net.Network;
import android.net.NetworkCapabilities;

import java.util.HashMap;
import java.util.Map;

/**
 * Network callback that performs the send once a cellular network becomes available.
 */
public final class NetworkRequester extends ConnectivityManager.NetworkCallback {
    public final String method;
    public final String action;
    public final Map extras;
    public final String sessionId;
    public final BridgeCallback callback;
    public final ConnectivityManager manager;

    /**
     * Stores the send parameters and the connectivity manager used to release this callback.
     */
    public NetworkRequester(BridgeCallback host, ConnectivityManager controlWs, String method,
                            String action, HashMap extras, String sessionId) {
        this.callback = host;
        this.manager = controlWs;
        this.method = method;
        this.action = action;
        this.extras = extras;
        this.sessionId = sessionId;
    }

    @Override
    public void onAvailable(Network p0) {
        CommonUtils.flushPending("", "AlipayChinaMobileBridge checkNetworkAndRequest onAvailable");
        try {
            NetworkCapabilities networkCapabilities = manager.getNetworkCapabilities(p0);
            if (networkCapabilities.hasTransport(NetworkCapabilities.TRANSPORT_CELLULAR)) {
                BridgeCallback callback = this.callback;
                String method = this.method;
                String action = this.action;
                Map extras = this.extras;
                String sessionId = this.sessionId;
                NetworkRequester requester = this;
                Runnable cleanup = new Runnable() {
                    @Override
                    public void run() {
                        manager.unregisterNetworkCallback((ConnectivityManager.NetworkCallback) requester);
                    }
                };
                callback.getClass();
                CommonUtils.flushPending("", "AlipayChinaMobileBridge sendNetworkAsync");
                // Send over the selected cellular network.
                BackgroundExecutor.execute(new NetworkSendTask(callback, p0, method, action, (HashMap) extras,
                        sessionId, cleanup));
                return;
            }
            CommonUtils.flushPending("", "AlipayChinaMobileBridge sendNetworkByWifiBridge net error ");
        } catch (Throwable e) {
            CommonUtils.logStackTrace(e);
        }
    }
}
