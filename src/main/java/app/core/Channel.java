package app.core;

/** A channel as listed: its info record (id, key). */
public final class Channel {
    public final Info info;

    public Channel(Info info) {
        this.info = info;
    }

    public static final class Info {
        public final String id;
        public final String key;

        public Info(String id, String key) {
            this.id = id;
            this.key = key;
        }
    }
}
