package app.core;

/**
 * How an engine endpoint table is served (RecordParser: PLAIN or SECURE, with the service tag its services are
 * matched against and the port of their endpoints) and where a bundle manifest came from (ConfigBundle: UNSET is
 * refused). The product's tag and port values are not in the project: the tag here is the lowercase name and the
 * port the plain / TLS DNS port (the table's alias is the selected DNS server).
 */
public enum Mode {
    UNSET("", 0),
    PLAIN("plain", 53),
    SECURE("secure", 853);

    public final String tag;
    public final int port;

    Mode(String tag, int port) {
        this.tag = tag;
        this.port = port;
    }
}
