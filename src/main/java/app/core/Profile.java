package app.core;

/**
 * A device profile for one instance slot: its level, its kind and how the engine shows it. Each value
 * carries the code the engine takes. The profile form's type, subtype and range spinners list these
 * values in this order.
 */
public final class Profile {

    public enum Level2 {
        NONE(0), LOW(1), HIGH(2), LOCKED(3);

        public final int code;

        Level2(int code) {
            this.code = code;
        }
    }

    public enum Kind {
        INACTIVE(0), CUSTOM(1), ACTIVE(2), LOCKED(3);

        public final int code;

        Kind(int code) {
            this.code = code;
        }
    }

    public enum ViewMode {
        FALLBACK(0), GRID(1), LIST(2), DETAIL(3);

        public final int code;

        ViewMode(int code) {
            this.code = code;
        }
    }

    public final Level2 level;
    public final Kind kind;
    public final ViewMode viewMode;
    public final boolean enabled;

    public Profile(Level2 level, Kind kind, ViewMode viewMode, boolean enabled) {
        this.level = level;
        this.kind = kind;
        this.viewMode = viewMode;
        this.enabled = enabled;
    }
}
