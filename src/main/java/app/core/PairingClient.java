package app.core;

// The outcome of a pairing probe (NetworkProbe.pingMatching), read by the pairing service and the pairing panel.
public final class PairingClient {
    private PairingClient() {
    }

    public static final class ProbeResult {
        public final boolean success;
        public final String error;

        public ProbeResult(boolean success, String error) {
            this.success = success;
            this.error = error;
        }
    }
}
