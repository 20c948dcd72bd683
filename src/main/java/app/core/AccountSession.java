/*
 * Keeps one session per application context that tracks a daily elapsed-time budget and resolves
 * per-host, per-tenant configuration state. The static computeState folds a list of targets into
 * an account SessionConfig, and enforceLimit checks a requested amount against that config.
 * Instance methods call refreshIdentity first so the ExpiryStore matches the current host and
 * tenant, then resolve state through the store and fetchAdId. beginSession and endSession toggle
 * clockState while holding its monitor, and the require/check methods throw ConsentException or
 * IllegalStateException when the resolved state forbids the action.
 */
package app.core;

import android.content.Context;

import java.io.IOException;
import java.lang.ref.WeakReference;
import java.time.Instant;
import java.time.ZoneId;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.WeakHashMap;

import okhttp3.HttpUrl;

public final class AccountSession {

    /**
     * Weak keys let an entry go once its context is collected; getInstance reads and writes it
     * under the class lock.
     */
    public static final WeakHashMap<Context, AccountSession> instances = new WeakHashMap<>();

    /**
     * Held weakly so the session never keeps the context alive; getContext throws once it has been
     * cleared.
     */
    public final WeakReference<Context> contextRef;
    /**
     * Elapsed-time state whose enabled flag and lastElapsedMillis are changed here only while
     * holding its own monitor.
     */
    public final DailyUsageStore clockState;
    /**
     * identity, stateKey and store are set together by refreshIdentity and are null until its
     * first call, so fetchAdId and store use depend on that call coming first.
     */
    public HostConfig identity;
    public String stateKey;
    public ExpiryStore store;

    public AccountSession(Context context) {
        contextRef = new WeakReference<>(context);
        clockState = new DailyUsageStore(
                context.getSharedPreferences(StringDecoder.decode(new byte[]{}, new byte[]{}), Context.MODE_PRIVATE),
                new ElapsedRealtimeSupplier()
        );
    }

    /**
     * Every CONFIG_KEYS key starts DENIED and becomes GRANTED when any target active at
     * prefsGranted has that key's mapped label; with an empty list all keys stay DENIED and all
     * three flags stay false.
     */
    public static SessionConfig computeState(List<ConfigParser.Target2> targetsOut, long prefsGranted, long blockedMillis, Long durationMillis) {
        LinkedHashMap<String, SessionConfig.ConfigMode> configModes = new LinkedHashMap<>();
        for (String accountConfig2 : SessionConfig.CONFIG_KEYS.keySet()) {
            configModes.put(accountConfig2, SessionConfig.ConfigMode.DENIED);
        }
        boolean connected = false;
        boolean triggered = false;
        boolean collapsedA = false;
        // Flags are OR-ed, so once any active target sets one it stays true and target order does
        // not matter; inactive targets contribute nothing.
        for (ConfigParser.Target2 h : targetsOut) {
            if (!WindowSummer.isActiveAt(h, prefsGranted)) {
                continue;
            }
            connected |= h.hasLabel(StringDecoder.decode(new byte[]{}, new byte[]{}))
                    || h.hasLabel(StringDecoder.decode(new byte[]{}, new byte[]{}))
                    || h.hasLabel(StringDecoder.decode(new byte[]{}, new byte[]{}));
            triggered |= h.hasLabel(StringDecoder.decode(new byte[]{}, new byte[]{}))
                    || h.hasLabel(StringDecoder.decode(new byte[]{}, new byte[]{}))
                    || h.hasLabel(StringDecoder.decode(new byte[]{}, new byte[]{}))
                    || h.hasLabel(StringDecoder.decode(new byte[]{}, new byte[]{}));
            collapsedA |= h.hasLabel(StringDecoder.decode(new byte[]{}, new byte[]{}))
                    || h.hasLabel(StringDecoder.decode(new byte[]{}, new byte[]{}));
            for (Map.Entry<String, String> entry : SessionConfig.CONFIG_KEYS.entrySet()) {
                if (h.hasLabel(entry.getValue())) {
                    configModes.put(entry.getKey(), SessionConfig.ConfigMode.GRANTED);
                }
            }
        }
        // This derived key is overwritten after the loop: GRANTED if either of the two source keys
        // was granted, otherwise DENIED, whatever the loop set.
        final String accountConfig = StringDecoder.decode(new byte[]{}, new byte[]{});
        final String firstConfig = StringDecoder.decode(new byte[]{}, new byte[]{});
        boolean anyGranted = (configModes.get(firstConfig) == SessionConfig.ConfigMode.GRANTED)
                || (configModes.get(StringDecoder.decode(new byte[]{}, new byte[]{})) == SessionConfig.ConfigMode.GRANTED);
        configModes.put(accountConfig, anyGranted ? SessionConfig.ConfigMode.GRANTED : SessionConfig.ConfigMode.DENIED);
        // The date string is prefsGranted's local date in a fixed zone, and blockedMillis is
        // clamped to int, so 3000000000 becomes 2147483647.
        return new SessionConfig(
                1,
                SessionConfig.ConfigType.ACCOUNT,
                prefsGranted,
                Instant.ofEpochMilli(prefsGranted)
                        .atZone(ZoneId.of(StringDecoder.decode(new byte[]{}, new byte[]{})))
                        .toLocalDate()
                        .toString(),
                StringDecoder.decode(new byte[]{}, new byte[]{}),
                durationMillis,
                (int) Math.min(Integer.MAX_VALUE, blockedMillis),
                connected,
                triggered,
                collapsedA,
                null,
                configModes
        );
    }

    /**
     * Keying by the application context makes activity and service contexts of one app share a
     * single session; the static lock stops two callers creating two instances.
     */
    public static synchronized AccountSession getInstance(Context context) {
        if (context == null) {
            throw new IllegalArgumentException(StringDecoder.decode(new byte[]{}, new byte[]{}));
        }

        Context appContext = context.getApplicationContext();
        AccountSession instance = instances.get(appContext);
        if (instance == null) {
            instance = new AccountSession(appContext);
            instances.put(appContext, instance);
        }

        return instance;
    }

    /**
     * A null limit means unbounded; ACCOUNT configs are also capped by the budget, with a negative
     * budget counted as 0. Equality fails: limit 500 and budget 200 give hardLimit 200, so 200
     * throws and 199 passes.
     */
    public static void enforceLimit(SessionConfig state, int requestedAdd, long remainingBudgetMillis) {
        if (requestedAdd < 0) {
            throw new IllegalArgumentException(StringDecoder.decode(new byte[]{}, new byte[]{}));
        }
        long hardLimit = state.limit == null ? Long.MAX_VALUE : state.limit;
        if (state.type == SessionConfig.ConfigType.ACCOUNT) {
            hardLimit = Math.min(hardLimit, Math.max(0L, remainingBudgetMillis));
        }
        if (requestedAdd >= hardLimit) {
            StringBuilder builder = new StringBuilder()
                    .append(StringDecoder.decode(new byte[]{}, new byte[]{}))
                    .append(hardLimit);
            throw new ConsentException(ConsentException.ErrorCode.LIMIT_EXCEEDED,
                    StringDecoder.complete(new byte[]{}, new byte[]{}, builder));
        }
    }

    /**
     * I/O failures are rethrown unchecked so callers need not handle IOException.
     */
    public String readUserId() {
        Context context = getContext();
        try {
            return new DiskCache(context).readActiveKey();
        } catch (IOException e) {
            throw new IllegalStateException(
                    StringDecoder.decode(new byte[]{}, new byte[]{}),
                    e
            );
        }
    }

    /**
     * checkSession runs first so a spent budget throws before timing starts; the start time is
     * recorded only when not already enabled, so repeated calls keep the first start point.
     */
    public synchronized void beginSession() {
        checkSession();
        synchronized (clockState) {
            if (!clockState.enabled) {
                clockState.enabled = true;
                clockState.lastElapsedMillis = clockState.clock.getAsLong();
            }
        }
    }

    /**
     * The key is host, newline, tenant; while it is unchanged the existing store is kept, and on
     * any change a new ExpiryStore is built with that key plus a newline as prefix, keeping stored
     * entries apart per host and tenant.
     */
    public void refreshIdentity() {
        Context context = getContext();
        HostConfig current = HostConfig.fromContext(context);
        String currentKey = ((HttpUrl) current.origin).host() + '\n' + current.tenantId;
        if (currentKey.equals(stateKey)) {
            return;
        }

        identity = current;
        stateKey = currentKey;
        store = new ExpiryStore(
                context.getSharedPreferences(StringDecoder.decode(new byte[]{}, new byte[]{}), Context.MODE_PRIVATE),
                new ElapsedClock(),
                new ElapsedRealtimeSupplier(),
                currentKey + '\n',
                new SessionStoreListener(this)
        );
    }

    /**
     * Throws rather than returning null once the weakly held context is gone.
     */
    public Context getContext() {
        Context context = contextRef.get();
        if (context == null) {
            throw new IllegalStateException(StringDecoder.decode(new byte[]{}, new byte[]{}));
        }
        return context;
    }

    /**
     * refreshIdentity must come first because store and identity are unset until it runs.
     */
    public synchronized SessionConfig getState() {
        refreshIdentity();
        return store.resolve(fetchAdId());
    }

    /**
     * Returns null when no cache entry exists for the current host and tenant.
     */
    public String fetchAdId() {
        Context context = getContext();
        CacheResult.Info tenantInfo = CacheDirectory.lookup(context, ((HttpUrl) identity.origin).host(), identity.tenantId);
        return tenantInfo == null ? null : tenantInfo.path;
    }

    /**
     * Flushing before disabling counts the time since beginSession into the stored total.
     */
    public synchronized void endSession() {
        synchronized (clockState) {
            clockState.flushElapsed();
            clockState.enabled = false;
        }
    }

    /**
     * A null id, or a cached definition without a limit, falls back to the general state;
     * otherwise the store resolves the id with the definition's limit, or a null limit when no
     * definition is cached.
     */
    public synchronized SessionConfig getStateFor(final String configId) {
        refreshIdentity();

        if (configId == null) {
            return getState();
        }

        try {
            Context context = getContext();
            DiskCache diskCache = new DiskCache(context);
            ArtifactSpec configDefinition = diskCache.getEntry(configId);
            if (configDefinition != null && configDefinition.limit == null) {
                return getState();
            }
            return store.lookup(fetchAdId(), configId, configDefinition == null ? null : configDefinition.limit);
        } catch (IOException e) {
            throw new IllegalStateException(
                    StringDecoder.decode(new byte[]{}, new byte[]{}),
                    e
            );
        }
    }

    /**
     * A null remainingSeconds means no budget, returned as Long.MAX_VALUE; otherwise the stored
     * elapsed total is subtracted with a floor of 0, so 60 seconds with 15000 ms elapsed gives
     * 45000.
     */
    public synchronized long getRemainingMillis() {
        Long remainingSeconds = getState().remainingSeconds;
        long remaining;
        synchronized (clockState) {
            remaining = Long.MAX_VALUE;
            if (remainingSeconds != null) {
                // Larger values would overflow when converted to milliseconds.
                if (remainingSeconds <= 9223372036854775L) {
                    remaining = remainingSeconds * 1000L;
                }
                long elapsed = clockState.getStoredTotal();
                if (elapsed >= remaining) {
                    remaining = 0L;
                } else {
                    remaining -= elapsed;
                }
            }
        }
        return remaining;
    }

    /**
     * Unlike getStateFor there is no fallback to the general state here; any definition limit goes
     * straight to the store lookup, and a null host uses no definition.
     */
    public synchronized void requireAllowed(final String targetHost) {
        refreshIdentity();
        SessionConfig state;
        try {
            ArtifactSpec configDefinition;
            if (targetHost == null) {
                configDefinition = null;
            } else {
                configDefinition = new DiskCache(getContext()).getEntry(targetHost);
            }
            state = store.lookup(fetchAdId(), targetHost, configDefinition != null ? configDefinition.limit : null);
        } catch (IOException e) {
            throw new IllegalStateException(
                    StringDecoder.decode(new byte[]{}, new byte[]{}),
                    e
            );
        }
        // Passes only for an ACCOUNT config whose specific key is GRANTED; any other type or mode
        // throws.
        if (state.type != SessionConfig.ConfigType.ACCOUNT
                || state.modeFor(StringDecoder.decode(new byte[]{}, new byte[]{})) != SessionConfig.ConfigMode.GRANTED) {
            throw new ConsentException(ConsentException.ErrorCode.NOT_ALLOWED,
                    StringDecoder.decode(new byte[]{}, new byte[]{}));
        }
    }

    public synchronized void checkSession() {
        // Flushing first makes the remaining-time check include time that is still running.
        clockState.flushElapsed();
        if (getRemainingMillis() == 0L) {
            throw new ConsentException(ConsentException.ErrorCode.NO_SESSION,
                    StringDecoder.decode(new byte[]{}, new byte[]{}));
        }
    }

    /**
     * Each of these three guards resolves state through getStateFor and throws when its flag is
     * false.
     */
    public synchronized void requireEnabled(final String configId) {
        SessionConfig state = getStateFor(configId);
        if (!state.enabled) {
            throw new IllegalStateException(StringDecoder.decode(new byte[]{}, new byte[]{}));
        }
    }

    public synchronized void requireSupported(final String configId) {
        SessionConfig state = getStateFor(configId);
        if (!state.supported) {
            throw new IllegalStateException(StringDecoder.decode(new byte[]{}, new byte[]{}));
        }
    }

    /**
     * Unlike the two guards above, a false flag here raises ConsentException rather than
     * IllegalStateException.
     */
    public synchronized void requireBlocked(final String configId) {
        SessionConfig state = getStateFor(configId);
        if (!state.blocked) {
            throw new ConsentException(ConsentException.ErrorCode.NOT_ALLOWED,
                    StringDecoder.decode(new byte[]{}, new byte[]{}));
        }
    }

    /**
     * One fixed id is exempt; others are checked against the state for the user id read from disk.
     */
    public synchronized void updateStatus(final String configId) {
        if (StringDecoder.decode(new byte[]{}, new byte[]{}).equals(configId)) {
            return;
        }
        setStatus(configId, readUserId());
    }

    /**
     * Only BLOCKED throws; DENIED and GRANTED both pass, and the state is resolved using the
     * stored user id as the config id.
     */
    public synchronized void checkOptOut(final String specId) {
        if (StringDecoder.decode(new byte[]{},
                new byte[]{}).equals(specId)) {
            return;
        }
        if (getStateFor(readUserId()).modeFor(specId) == SessionConfig.ConfigMode.BLOCKED) {
            throw new IllegalStateException(
                    StringDecoder.decode(new byte[]{}, new byte[]{})
            );
        }
    }

    /**
     * Any mode other than GRANTED throws NOT_ALLOWED, with the message chosen by whether the mode
     * is DENIED or something else.
     */
    public synchronized void setStatus(final String specId, String userId) {
        if (StringDecoder.decode(new byte[]{},
                new byte[]{}).equals(specId)) {
            return;
        }
        SessionConfig state = getStateFor(userId);
        SessionConfig.ConfigMode configMode = state.modeFor(specId);
        if (configMode != SessionConfig.ConfigMode.GRANTED) {
            String message = configMode == SessionConfig.ConfigMode.DENIED
                    ? StringDecoder.decode(new byte[]{}, new byte[]{})
                    : StringDecoder.decode(new byte[]{}, new byte[]{});
            throw new ConsentException(ConsentException.ErrorCode.NOT_ALLOWED, message);
        }
    }
}
