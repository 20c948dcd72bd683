package app.core;

/** The device-report screen; Host marks what hosts it (HostBridge). */
public final class ReportScreen {
    private ReportScreen() {
    }

    public interface Host {
    }
}
