package app.core;

/** The network timeouts of an AppConfig, in milliseconds. */
public final class NetworkTimeouts {
    public final int connectTimeoutMs;
    public final int readTimeoutMs;
    public final int writeTimeoutMs;
    public final int callTimeoutMs;

    public NetworkTimeouts(int connectTimeoutMs, int readTimeoutMs, int writeTimeoutMs, int callTimeoutMs) {
        this.connectTimeoutMs = connectTimeoutMs;
        this.readTimeoutMs = readTimeoutMs;
        this.writeTimeoutMs = writeTimeoutMs;
        this.callTimeoutMs = callTimeoutMs;
    }
}
