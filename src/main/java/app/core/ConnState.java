package app.core;

/**
 * Where a setting's value comes from; stored under {@link #value}. The constants are the ones the
 * code names (the order of the first commit is not known).
 */
public enum ConnState {
    INACTIVE,
    MANUAL,
    CACHED,
    DISCONNECTED;

    public final String value = name();
}
