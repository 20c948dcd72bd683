package app.core;

/** Records an error that happened at a path (HostBridge over a DeviceInfoCollector). */
public interface Reporter {
    Object logError(Object path, Object error);
}
