package app.core;

/**
 * Stand-in for the payment SDK's carrier-bridge callback (the SDK is not served): NetworkRequester and
 * NetworkSendTask only carry it, so it declares nothing.
 */
public interface BridgeCallback {
}
