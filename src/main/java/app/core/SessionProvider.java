package app.core;

/** Gives the Wi-Fi connection the virtual device is shown as connected to (WifiDataProvider). */
public interface SessionProvider extends WifiDataProvider.SessionSource {
    MessageEnvelope load();
}
