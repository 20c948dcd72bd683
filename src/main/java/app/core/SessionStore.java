/*
 * Keeps one session record (status, nonce, sequence, epoch) as a JSON string under a single
 * storage key, with an in-memory cache in front of it. loadState returns the cache when set.
 * Otherwise it reads the stored string. If nothing is stored, it saves a new FRESH record with a
 * random nonce and zero counters. If something is stored, it parses and validates it. saveState
 * writes the record and only then replaces the cache.
 */
package app.core;

import java.security.SecureRandom;
import java.util.Locale;
import java.util.Random;

import org.json.JSONException;
import org.json.JSONObject;

public final class SessionStore {
    public static final String storageKey = StringDecoder.decode(
            new byte[]{},
            new byte[]{});
    public final ConfigReader2 storage;
    public final Runnable callback;
    public SessionState cachedState;
    public SessionStore(ConfigReader2 storage, SessionCallback callback) {
        this.storage = storage;
        this.callback = callback;
    }
    /**
     * Redraws while the SecureRandom value is zero, so a zero value is never formatted.
     * Locale.ROOT keeps the output independent of the device locale.
     */
    public static String newNonce() {
        Random rng = new SecureRandom();
        long raw;
        do {
            raw = rng.nextLong();
        } while (raw == 0);
        return String.format(Locale.ROOT, StringDecoder.decode(new byte[]{}, new byte[]{}), raw);
    }
    /**
     * Accepts only a JSON string value. A number stored under the field, such as 5 instead of "5",
     * raises JSONException with the field name appended.
     */
    public static String getString(String name, JSONObject json) throws JSONException {
        Object value = json.get(name);
        if (value instanceof String) return (String)value;
        throw new JSONException(StringDecoder.decode(new byte[]{}, new byte[]{}).concat(name));
    }
    public final synchronized SessionState loadState() {
        if (cachedState != null) return cachedState;
        String raw = storage.getSettledString(storageKey);
        if (raw == null) {
            // saveState sets cachedState, so the next line returns the record just stored.
            saveState(new SessionState(SessionState.SessionStatus.FRESH, newNonce(), 0, 0));
            return cachedState;
        }
        try {
            JSONObject root = new JSONObject(raw);
            // The format version must be 1, the value saveState writes.
            if (root.getInt(StringDecoder.decode(new byte[]{}, new byte[]{})) != 1) throw new IllegalArgumentException(StringDecoder.decode(new byte[]{}, new byte[]{}));
            SessionState.SessionStatus status;
            String statusRaw = getString(StringDecoder.decode(new byte[]{}, new byte[]{}), root);
            if (StringDecoder.decode(new byte[]{}, new byte[]{}).equals(statusRaw)) {
                status = SessionState.SessionStatus.FRESH;
            } else if (StringDecoder.decode(new byte[]{}, new byte[]{}).equals(statusRaw)) {
                status = SessionState.SessionStatus.ACTIVE;
            } else {
                throw new IllegalArgumentException(StringDecoder.decode(new byte[]{}, new byte[]{}));
            }
            // Counters are stored as decimal strings. A bad value throws NumberFormatException,
            // which is an IllegalArgumentException and is caught below.
            long sequence = Long.parseLong(getString(StringDecoder.decode(new byte[]{}, new byte[]{}), root));
            long epoch = Long.parseLong(getString(StringDecoder.decode(new byte[]{}, new byte[]{}), root));
            // A fresh session must not carry any sequence or epoch
            if (status == SessionState.SessionStatus.FRESH && (sequence != 0 || epoch != 0))
                throw new IllegalArgumentException(StringDecoder.decode(new byte[]{}, new byte[]{}));
            // The cache is assigned only after every check passes.
            return cachedState = new SessionState(status, getString(StringDecoder.decode(new byte[]{}, new byte[]{}), root), sequence, epoch);
        } catch (JSONException | IllegalArgumentException e) {
            throw new IllegalStateException(StringDecoder.decode(new byte[]{}, new byte[]{}), e);
        }
    }
    public final void saveState(SessionState state) {
        try {
            JSONObject root = new JSONObject();
            root.put(StringDecoder.decode(new byte[]{}, new byte[]{}), 1);
            // FRESH is written with one label and every other status with the other.
            root.put(StringDecoder.decode(new byte[]{}, new byte[]{}), (state.status == SessionState.SessionStatus.FRESH ? StringDecoder.decode(new byte[]{}, new byte[]{}) : StringDecoder.decode(new byte[]{}, new byte[]{})));
            root.put(StringDecoder.decode(new byte[]{}, new byte[]{}), state.nonce);
            // A sequence of 42 is stored as "42" and read back by Long.parseLong in loadState.
            root.put(StringDecoder.decode(new byte[]{}, new byte[]{}), Long.toString(state.sequence));
            root.put(StringDecoder.decode(new byte[]{}, new byte[]{}), Long.toString(state.epoch));
            // Keys and values are paired by array index.
            storage.commitStrings(new String[]{storageKey}, new String[]{root.toString()});
            // Reached only if commitStrings returns without throwing.
            cachedState = state;
        } catch (JSONException e) {
            throw new IllegalStateException(StringDecoder.decode(new byte[]{}, new byte[]{}), e);
        }
    }
}
