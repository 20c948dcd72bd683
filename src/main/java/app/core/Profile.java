package app.core;

/**
 * A device profile for the active instance slot: its level, its kind and how the engine shows it.
 * Each value carries the code the engine takes.
 */
public final class Profile {

    public enum Level2 {
        OFF(0), LOW(1), HIGH(2), LOCKED(3);

        public final int code;

        Level2(int code) {
            this.code = code;
        }
    }

    public enum Kind {
        INACTIVE(0), LOCKED(1), ACTIVE(2);

        public final int code;

        Kind(int code) {
            this.code = code;
        }
    }

    public enum ViewMode {
        FALLBACK(0), WINDOW(1), FULLSCREEN(2);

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
