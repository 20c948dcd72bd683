package app.core;

public final class ConfigRecord {
    public final RemoteParser.ThemeColor config;
    public final boolean loaded;
    public final boolean paused;
    public final String url;
    public final RemoteParser.TextStyle session;
    public final boolean active;
    public final boolean closed;
    public final String token;
    public final RemoteParser.Config status;
    public final boolean retrying;
    public final boolean cancelled;
    public final String message;
    public final Info info;
    public final Extra extra;

    public ConfigRecord(RemoteParser.ThemeColor config,
                     boolean loaded,
                     boolean paused,
                     String url,
                     RemoteParser.TextStyle session,
                     boolean active,
                     boolean closed,
                     String token,
                     RemoteParser.Config status,
                     boolean retrying,
                     boolean cancelled,
                     String message,
                     Info info,
                     Extra extra) {
        this.config = config;
        this.loaded = loaded;
        this.paused = paused;
        this.url = url;
        this.session = session;
        this.active = active;
        this.closed = closed;
        this.token = token;
        this.status = status;
        this.retrying = retrying;
        this.cancelled = cancelled;
        this.message = message;
        this.info = info;
        this.extra = extra;
    }

    public static ConfigRecord empty() {
        return new ConfigRecord(
                null, false, false, null, null, false, false, null, null, false, false,
                null, new Info(0L, false, null, null),
                new Extra(null, false, false));
    }

    public static final class Info {
        public final long timestamp;
        public final boolean valid;
        public final RemoteParser.ItemInfo detail;
        public final String label;

        public Info(long timestamp, boolean valid, RemoteParser.ItemInfo detail, String label) {
            this.timestamp = timestamp;
            this.valid = valid;
            this.detail = detail;
            this.label = label;
        }
    }

    public static final class Extra {
        public final RemoteParser.LabelList source;
        public final boolean allowed;
        public final boolean forced;

        public Extra(RemoteParser.LabelList source, boolean allowed, boolean forced) {
            this.source = source;
            this.allowed = allowed;
            this.forced = forced;
        }
    }

    public final ConfigRecord withExtra(Extra extra) { return new ConfigRecord( config, loaded, paused, url, session, active, closed, token, status, retrying, cancelled, message, info, extra); }

    public final ConfigRecord withInfo(Info info) { return new ConfigRecord( config, loaded, paused, url, session, active, closed, token, status, retrying, cancelled, message, info, extra); }
}
