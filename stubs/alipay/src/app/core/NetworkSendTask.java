package app.core;

import android.net.Network;

import java.util.HashMap;

/**
 * Stand-in for the payment SDK's send over a cellular network to the carrier's gateway (the SDK and the gateway
 * can't be had): it sends nothing and only runs the cleanup that releases the network callback.
 */
public final class NetworkSendTask implements Runnable {
    public final Runnable cleanup;

    public NetworkSendTask(BridgeCallback callback, Network network, String method, String action, HashMap extras,
                           String sessionId, Runnable cleanup) {
        this.cleanup = cleanup;
    }

    @Override
    public void run() {
        cleanup.run();
    }
}
