package app.core;

/**
 * Where a setting's value comes from; stored under {@link #value}. The constants are the ones the
 * code names (their original order is not known).
 */
public enum ConnState {
    INACTIVE,
    MANUAL,
    CACHED,
    DISCONNECTED;

    public final String value = name();
}
