package app.core;

/**
 * Where a configuration comes from: unset, plain or secure transport. The secure/plain service
 * tag and port that RecordParser checks are not in the project: both are left empty (tag "", port 0).
 */
public enum Mode {
    UNSET("", 0),
    PLAIN("", 0),
    SECURE("", 0);

    public final String tag;
    public final int port;

    Mode(String tag, int port) {
        this.tag = tag;
        this.port = port;
    }
}
