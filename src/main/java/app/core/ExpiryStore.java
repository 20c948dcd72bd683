/*
 * Stores a header configuration and per-route configurations in SharedPreferences under keys built
 * from keyPrefix, and decides whether a stored entry may still be used. save writes the header, a
 * signature, the current value of versionSupplier, the route table and a start time from clock,
 * all in one commit. load and lookup return stored data only when the given signature equals the
 * stored one. markIfExpired and computeDeadline measure elapsed time from the stored start time
 * plus the config offset, and markIfExpired persists a flag when it finds an entry expired. Every
 * write goes through commitOrThrow, so a failed commit surfaces as an exception.
 */
package app.core;

import android.content.SharedPreferences;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.function.LongSupplier;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 配置条目的持久化存储与过期判定：签名绑定校验、截止时间计算与版本变化失效。
 */
public final class ExpiryStore {

    public final SharedPreferences prefs;
    /**
     * Lower bound that computeDeadline applies while the entry's committed flag is unset.
     */
    public final LongSupplier floorClock;
    /**
     * Source of the start times stamped by prepareEditor and of the current reading compared
     * against them.
     */
    public final LongSupplier clock;
    /**
     * Its value is stored by save and compared again in markIfExpired.
     */
    public final LongSupplier versionSupplier;
    public final String keyPrefix;
    /**
     * Read by the unsynchronized load, which returns null while this is set.
     */
    public boolean writing;

    public ExpiryStore(SharedPreferences prefs, ElapsedClock floorClock,
                ElapsedRealtimeSupplier clock,
                String keyPrefix, StoreListener versionSupplier) {
        this.prefs = prefs;
        this.floorClock = floorClock;
        this.clock = clock;
        this.versionSupplier = versionSupplier;
        this.keyPrefix = keyPrefix;
    }

    /**
     * Uses the synchronous commit rather than apply so that the result can be checked; a false
     * result throws IllegalStateException, so the caller's later steps never run on a failed
     * write.
     */
    public static void commitOrThrow(SharedPreferences.Editor editor) {
        if (!editor.commit()) {
            throw new IllegalStateException(StringDecoder.decode(new byte[]{},
                    new byte[]{}));
        }
    }

    /**
     * Rejects a DEFAULT-type header, builds a JSON object that maps each route tag to its version
     * and serialized config, then commits the header and its metadata together.
     */
    public final synchronized void save(SessionConfig headerConfig, String signature,
                           long defaultTimeoutMillis, Long deadline,
                           LinkedHashMap<String, SessionConfig> routes,
                           LinkedHashMap<String, Long> versions,
                           boolean listener) {
        if (headerConfig.type == SessionConfig.ConfigType.DEFAULT) {
            throw new IllegalArgumentException(StringDecoder.decode(new byte[]{},
                    new byte[]{}));
        }
        JSONObject routeToken = new JSONObject();
        try {
            for (Map.Entry<String, SessionConfig> e : routes.entrySet()) {
                Long v = versions.get(e.getKey());
                // Routes with no version, or a version of zero or less, are left out, so a later
                // lookup for them falls through to an empty FALLBACK config.
                if (v == null || v <= 0L) {
                    continue;
                }
                routeToken.put(e.getKey(), new JSONObject()
                        .put(StringDecoder.decode(new byte[]{},
                                new byte[]{}), v)
                        .put(StringDecoder.decode(new byte[]{},
                                new byte[]{}),
                                new JSONObject(ConfigJson.toJson(e.getValue()))));
            }
        } catch (JSONException ex) {
            // A JSON failure is rethrown here, before any preference is written.
            throw new IllegalArgumentException(StringDecoder.decode(new byte[]{},
                    new byte[]{}), ex);
        }
        writing = true;
        // One editor carries the header from prepareEditor plus the signature, the listener flag,
        // the current version, the route JSON and two booleans. It also stores the timeout clamped
        // at zero (for example -5 is stored as 0), and a null deadline is stored as
        // Long.MAX_VALUE.
        commitOrThrow(prepareEditor(StringDecoder.decode(new byte[]{},
                new byte[]{}), headerConfig)
                .putString(keyPrefix + StringDecoder.decode(new byte[]{},
                                new byte[]{}), signature)
                .putBoolean(keyPrefix + StringDecoder.decode(new byte[]{},
                                new byte[]{}), listener)
                .putLong(keyPrefix + StringDecoder.decode(new byte[]{},
                        new byte[]{}), versionSupplier.getAsLong())
                .putString(keyPrefix + StringDecoder.decode(new byte[]{},
                        new byte[]{}), routeToken.toString())
                .putBoolean(keyPrefix + StringDecoder.decode(new byte[]{},
                        new byte[]{}), true)
                .putBoolean(keyPrefix + StringDecoder.decode(new byte[]{},
                                new byte[]{}), false)
                .putLong(keyPrefix + StringDecoder.decode(new byte[]{},
                        new byte[]{}), Math.max(0L, defaultTimeoutMillis))
                .putLong(keyPrefix + StringDecoder.decode(new byte[]{},
                                new byte[]{}), deadline == null ? Long.MAX_VALUE : deadline));
        writing = false;
    }

    /**
     * Passes four gates in order: no save in progress, the signature matches the stored string, a
     * stored boolean is true, and the header parses and is not expired. The expiry check can
     * itself commit an expired flag.
     */
    public final SessionConfig load(String signature) {
        if (writing) {
            return null;
        }
        if (signature == null || !signature.equals(prefs.getString(
                keyPrefix + StringDecoder.decode(new byte[]{},
                        new byte[]{}), null))) {
            return null;
        }
        if (!prefs.getBoolean(keyPrefix + StringDecoder.decode(new byte[]{},
                new byte[]{}), false)) {
            return null;
        }
        SessionConfig headerConfig = readEntry(StringDecoder.decode(new byte[]{},
                new byte[]{}));
        if (headerConfig != null
                && !markIfExpired(StringDecoder.decode(new byte[]{},
                        new byte[]{}), headerConfig)) {
            return headerConfig;
        }
        return null;
    }

    /**
     * writing is left true here, so load returns null until a later save completes.
     */
    public final synchronized void clear() {
        writing = true;
        commitOrThrow(prefs.edit()
                .putBoolean(keyPrefix + StringDecoder.decode(new byte[]{},
                                new byte[]{}), false)
                .remove(keyPrefix + StringDecoder.decode(new byte[]{},
                                new byte[]{}))
                .remove(keyPrefix + StringDecoder.decode(new byte[]{},
                        new byte[]{})));
    }

    /**
     * With a null signature the header is read without any signature check; if it is missing or
     * expired, a DEFAULT config wrapping it is returned, and that header may be null.
     */
    public final synchronized SessionConfig resolve(String signature) {
        if (signature == null) {
            SessionConfig headerConfig = readEntry(StringDecoder.decode(new byte[]{},
                    new byte[]{}));
            if (headerConfig == null
                    || markIfExpired(StringDecoder.decode(new byte[]{},
                            new byte[]{}), headerConfig)) {
                return SessionConfig.of(SessionConfig.ConfigType.DEFAULT, headerConfig);
            }
            return headerConfig;
        }
        // For a non-null signature, a loaded header wins; otherwise a FALLBACK is built from
        // another entry and from previous.
        SessionConfig headerConfig = load(signature);
        String activeSig = prefs.getString(keyPrefix + StringDecoder.decode(new byte[]{},
                new byte[]{}), null);
        // previous is read only when the signature equals the string stored under this key.
        SessionConfig previous = signature.equals(activeSig)
                ? readEntry(StringDecoder.decode(new byte[]{},
                        new byte[]{}))
                : null;
        return headerConfig != null
                ? headerConfig
                : SessionConfig.of(SessionConfig.ConfigType.FALLBACK, readEntry(StringDecoder.decode(new byte[]{},
                        new byte[]{})), previous);
    }

    /**
     * Needs a successful load and non-null tag and version; the stored route's version must equal
     * version exactly, and its config must not have reached its deadline.
     */
    public final synchronized SessionConfig lookup(String signature, String tag, Long version) {
        if (load(signature) != null && tag != null && version != null) {
            try {
                JSONObject route = new JSONObject(prefs.getString(
                        keyPrefix + StringDecoder.decode(new byte[]{},
                                new byte[]{}),
                        StringDecoder.decode(new byte[]{},
                                new byte[]{}))).optJSONObject(tag);
                if (route != null && route.optLong(StringDecoder.decode(new byte[]{},
                        new byte[]{}), 0L) == version) {
                    SessionConfig config = ConfigJson.fromJson(
                            route.getJSONObject(StringDecoder.decode(new byte[]{},
                                    new byte[]{})));
                    if (config.deadline == null
                            || computeDeadline(StringDecoder.decode(new byte[]{},
                                    new byte[]{}), config) < config.deadline) {
                        return config;
                    }
                }
            } catch (Exception ignored) {
            }
        }
        return SessionConfig.empty(SessionConfig.ConfigType.FALLBACK);
    }

    /**
     * Returns 1 when nothing loads, the config is not STORED, or the flag is already set.
     */
    public final synchronized long remainingAllowance(String signature) {
        SessionConfig config = load(signature);
        if (config == null || config.type != SessionConfig.ConfigType.STORED
                || prefs.getBoolean(keyPrefix + StringDecoder.decode(new byte[]{},
                        new byte[]{}), false)) {
            return 1L;
        }
        long deadline = prefs.getLong(keyPrefix + StringDecoder.decode(new byte[]{},
                new byte[]{}), Long.MAX_VALUE);
        // Once the computed time reaches the stored deadline, the flag is committed and 1 is
        // returned.
        if (computeDeadline(StringDecoder.decode(new byte[]{},
                new byte[]{}), config) >= deadline) {
            commitOrThrow(prefs.edit()
                    .putBoolean(keyPrefix + StringDecoder.decode(new byte[]{},
                            new byte[]{}), true));
            return 1L;
        }
        // Otherwise the stored value is clamped at zero, so a stored -3 gives 0.
        return Math.max(0L, prefs.getLong(keyPrefix + StringDecoder.decode(new byte[]{},
                new byte[]{}), 1L));
    }

    /**
     * The start time defaults to the current clock reading, so an unstamped entry has zero elapsed
     * time.
     */
    public final long computeDeadline(String suffix, SessionConfig config) {
        long elapsed = clock.getAsLong();
        long startedAt = prefs.getLong(StringDecoder.appendTo(new byte[]{},
                new byte[]{}, new StringBuilder().append(keyPrefix).append(suffix)), clock.getAsLong());
        // Clamped so that a clock reading earlier than the start time gives zero instead of a
        // negative value.
        long base = Math.max(0L, elapsed - startedAt);
        // Saturates rather than overflows. Example: offset 1000, start 5000 and now 8000 give base
        // 3000 and total 4000; with the flag unset and floorClock at 6000, the result is 6000.
        long total = base <= Long.MAX_VALUE - config.offset ? config.offset + base : Long.MAX_VALUE;
        boolean committed = prefs.getBoolean(keyPrefix + suffix + StringDecoder.decode(new byte[]{},
                        new byte[]{}), false);
        return committed ? total : Math.max(floorClock.getAsLong(), total);
    }

    /**
     * A set boolean under this key means expired at once, without reading the clocks.
     */
    public final boolean markIfExpired(String suffix, SessionConfig config) {
        if (prefs.getBoolean(StringDecoder.appendTo(new byte[]{},
                new byte[]{}, new StringBuilder().append(keyPrefix).append(suffix)), false)) {
            return true;
        }
        // 标志位已置时，版本不一致或时钟早于记录值即视为过期
        boolean expired = prefs.getBoolean(keyPrefix + suffix + StringDecoder.decode(new byte[]{},
                        new byte[]{}), false)
                && (prefs.getLong(StringDecoder.appendTo(new byte[]{},
                        new byte[]{}, new StringBuilder().append(keyPrefix).append(suffix)), -1L)
                        != versionSupplier.getAsLong()
                || clock.getAsLong() < prefs.getLong(StringDecoder.appendTo(new byte[]{},
                        new byte[]{}, new StringBuilder().append(keyPrefix).append(suffix)), Long.MAX_VALUE));
        // When none of the checks above applies, only a non-null deadline that has been reached
        // counts as expiry; a null deadline never expires.
        if (!expired) {
            Long deadline = config.deadline;
            if (deadline == null || computeDeadline(suffix, config) < deadline) {
                return false;
            }
        }
        // Records the expiry in preferences before reporting it.
        commitOrThrow(prefs.edit()
                .putBoolean(keyPrefix + suffix + StringDecoder.decode(new byte[]{},
                        new byte[]{}), true));
        return true;
    }

    /**
     * Both an absent key and an unparsable value give null, so callers treat a corrupt entry as
     * missing.
     */
    public final SessionConfig readEntry(String suffix) {
        String token = prefs.getString(StringUtils.concat(new StringBuilder(), keyPrefix, suffix), null);
        if (token == null) {
            return null;
        }
        try {
            return ConfigJson.fromJson(new JSONObject(token));
        } catch (Exception ex) {
            return null;
        }
    }

    /**
     * Returns an uncommitted editor that the caller must commit. It writes the config JSON, resets
     * the flag to false and stamps the start time that computeDeadline measures from.
     */
    public final SharedPreferences.Editor prepareEditor(String suffix, SessionConfig config) {
        return prefs.edit()
                .putString(StringUtils.concat(new StringBuilder(), keyPrefix, suffix), ConfigJson.toJson(config))
                .putBoolean(keyPrefix + suffix + StringDecoder.decode(new byte[]{},
                                new byte[]{}), false)
                .putLong(StringDecoder.appendTo(new byte[]{},
                                new byte[]{}, new StringBuilder().append(keyPrefix).append(suffix)),
                        clock.getAsLong());
    }
}
