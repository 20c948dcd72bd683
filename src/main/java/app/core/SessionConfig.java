package app.core;

import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Immutable entitlement state (version 1): its kind, issue time, date and zone, deadline, count limit, the three
 * feature flags, the remaining usage time and the per-feature modes. ConfigJson writes and reads it; ExpiryStore
 * keeps it; AccountSession gates with it.
 */
public final class SessionConfig {

    public enum ConfigType {
        /** No entitlement is known for the signed-out state. */
        DEFAULT,
        /** No valid entitlement is stored for the signed-in account. */
        FALLBACK,
        STORED,
        ACCOUNT
    }

    public enum ConfigMode {
        GRANTED,
        DENIED,
        BLOCKED
    }

    /**
     * Feature mode key -> plan target label that grants it. The pairs are hidden data that the app does not
     * hold (its feature ids are hidden strings), so no label grants a feature.
     */
    public static final Map<String, String> CONFIG_KEYS = Collections.emptyMap();

    public final int version;
    public final ConfigType type;
    /** Issue time in epoch milliseconds; ExpiryStore counts boot-clock time on from it. */
    public final long offset;
    public final String date;
    public final String zoneId;
    /** Epoch milliseconds after which the state is dropped; null: none. */
    public final Long deadline;
    public final Integer limit;
    public final boolean enabled;
    public final boolean supported;
    public final boolean blocked;
    /** Usage time left in seconds; null: not metered. */
    public final Long remainingSeconds;
    public final Map<String, ConfigMode> modes;

    public SessionConfig(int version, ConfigType type, long offset, String date, String zoneId, Long deadline,
                         Integer limit, boolean enabled, boolean supported, boolean blocked, Long remainingSeconds,
                         Map<String, ConfigMode> modes) {
        this.version = version;
        this.type = type;
        this.offset = offset;
        this.date = date;
        this.zoneId = zoneId;
        this.deadline = deadline;
        this.limit = limit;
        this.enabled = enabled;
        this.supported = supported;
        this.blocked = blocked;
        this.remainingSeconds = remainingSeconds;
        this.modes = Collections.unmodifiableMap(new LinkedHashMap<>(modes));
    }

    /** A state of the given kind that grants nothing: no usage time, no flags, every feature denied. */
    public static SessionConfig empty(ConfigType type) {
        return new SessionConfig(1, type, 0L, null, null, null, 0, false, false, false, 0L,
                Collections.<String, ConfigMode>emptyMap());
    }

    /**
     * The state standing in when no valid entitlement is at hand: it grants nothing, and keeps only the issue time,
     * date and zone of the dropped state, if any.
     */
    public static SessionConfig of(ConfigType type, SessionConfig dropped) {
        if (dropped == null) {
            return empty(type);
        }
        return new SessionConfig(1, type, dropped.offset, dropped.date, dropped.zoneId, null, 0, false, false, false,
                0L, Collections.<String, ConfigMode>emptyMap());
    }

    /** As {@link #of(ConfigType, SessionConfig)} with the first state at hand of {@code dropped} and {@code previous}. */
    public static SessionConfig of(ConfigType type, SessionConfig dropped, SessionConfig previous) {
        return of(type, dropped != null ? dropped : previous);
    }

    public ConfigMode modeFor(String key) {
        ConfigMode mode = modes.get(key);
        return mode == null ? ConfigMode.DENIED : mode;
    }
}
