/*
 * Reads and writes typed settings stored in Android SharedPreferences, and backs up or restores a
 * named preferences file as versioned JSON. Instance methods cast the backend to
 * SharedPrefsBackend and read through its prefs, falling back to the caller's default when the
 * stored value has another type; each put method runs the write hook before writing. commitStrings
 * marks its keys as pending in a map shared by all instances, under one shared lock, until a
 * synchronous commit succeeds, and getSettledString refuses to read a key still marked. backup
 * emits a JSON object holding a version number and a map from each key to a type-tagged record,
 * and restore reads that shape back, requiring version 1, and replaces the file's contents.
 */
package app.core;

import android.content.Context;
import android.content.SharedPreferences;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;
import java.util.WeakHashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public final class ConfigReader2 {

    /**
     * Name of the preferences file that openDefault opens; decoded once when the class is
     * initialised.
     */
    public static final String DEFAULT_PREFS_NAME = StringDecoder.decode(new byte[]{}, new byte[]{});

    /**
     * Storage used by the instance methods, each of which casts it to SharedPrefsBackend before
     * use.
     */
    public final Backend backend;
    /**
     * Run by runWriteHook before the put methods write; the one-argument constructor installs a
     * hook that does nothing.
     */
    public final Runnable writeHook;

    public ConfigReader2(SharedPrefsBackend backend) {
        this(backend, () -> {
        });
    }

    /**
     * A null backend is rejected with NullPointerException; writeHook is stored as given.
     */
    public ConfigReader2(Backend backend, Runnable writeHook) {
        if (backend == null) {
            throw new NullPointerException(StringDecoder.decode(new byte[]{}, new byte[]{}));
        }
        this.backend = backend;
        this.writeHook = writeHook;
    }

    /**
     * Opens the default file through the application context in MODE_PRIVATE, so only this app can
     * read it.
     */
    public static ConfigReader2 openDefault(Context context) {
        if (context == null) {
            throw new NullPointerException(StringDecoder.decode(new byte[]{}, new byte[]{}));
        }
        return new ConfigReader2(new SharedPrefsBackend(
                context.getApplicationContext().getSharedPreferences(
                        DEFAULT_PREFS_NAME,
                        Context.MODE_PRIVATE)));
    }

    /**
     * The name must match a decoded pattern and must differ from another decoded string, or
     * IllegalArgumentException is thrown; the file opened is a decoded prefix followed by the
     * name, so every named file shares that prefix.
     */
    public static ConfigReader2 openNamed(Context context, String name) {
        if (context == null) {
            throw new NullPointerException(StringDecoder.decode(new byte[]{}, new byte[]{}));
        }
        if (name == null || !name.matches(StringDecoder.decode(new byte[]{}, new byte[]{}))
                || StringDecoder.decode(new byte[]{}, new byte[]{}).equals(name)) {
            throw new IllegalArgumentException(StringDecoder.decode(new byte[]{}, new byte[]{}));
        }
        return new ConfigReader2(new SharedPrefsBackend(
                context.getApplicationContext().getSharedPreferences(
                        StringDecoder.decode(new byte[]{}, new byte[]{}) + name,
                        Context.MODE_PRIVATE)));
    }

    /**
     * Common precondition for key-taking methods: a null or empty key raises
     * IllegalArgumentException, and no other character rules apply.
     */
    public static void checkKey(String key) {
        if (key == null || key.isEmpty()) {
            throw new IllegalArgumentException(StringDecoder.decode(new byte[]{}, new byte[]{}));
        }
    }

    public static void restore(Context context, String name,
                               byte[] data) throws IOException {
        // Every entry is parsed into this map before anything is written, so a malformed record
        // throws while the stored file is still untouched; insertion order follows the JSON key
        // iteration.
        LinkedHashMap<String, Object> entries = new LinkedHashMap<>();
        // Called only for its checks on context and name; the returned reader is discarded.
        openNamed(context, name);
        if (data == null) {
            throw new IOException(StringDecoder.decode(new byte[]{}, new byte[]{}));
        }
        try {
            // Bytes are read as UTF-8, the encoding backup writes.
            JSONObject root = new JSONObject(
                    new String(data, StandardCharsets.UTF_8));
            // Only format version 1 is accepted; a missing or non-numeric version field raises
            // JSONException, which is rewrapped as IOException below.
            if (root.getInt(StringDecoder.decode(new byte[]{}, new byte[]{})) != 1) {
                throw new IOException(StringDecoder.decode(new byte[]{}, new byte[]{}));
            }
            // Each entry under the data object is itself an object holding a type tag and a value
            // field.
            JSONObject data_ = root.getJSONObject(StringDecoder.decode(new byte[]{}, new byte[]{}));
            Iterator<String> it = data_.keys();
            while (it.hasNext()) {
                String key = it.next();
                JSONObject v = data_.getJSONObject(key);
                String type = v.getString(StringDecoder.decode(new byte[]{}, new byte[]{}));
                Object value;
                if (StringDecoder.decode(new byte[]{}, new byte[]{}).equals(type)) {
                    value = v.getString(StringDecoder.decode(new byte[]{}, new byte[]{}));
                } else if (StringDecoder.decode(new byte[]{}, new byte[]{}).equals(type)) {
                    value = v.getInt(StringDecoder.decode(new byte[]{}, new byte[]{}));
                } else if (StringDecoder.decode(new byte[]{}, new byte[]{}).equals(type)) {
                    value = v.getLong(StringDecoder.decode(new byte[]{}, new byte[]{}));
                } else if (StringDecoder.decode(new byte[]{}, new byte[]{}).equals(type)) {
                    value = v.getBoolean(StringDecoder.decode(new byte[]{}, new byte[]{}));
                } else if (StringDecoder.decode(new byte[]{}, new byte[]{}).equals(type)) {
                    // JSON numbers come back as double and are narrowed to float; a Float 1.5f
                    // written by backup is read as 1.5 and cast back to 1.5f.
                    value = (float) v.getDouble(StringDecoder.decode(new byte[]{}, new byte[]{}));
                } else if (StringDecoder.decode(new byte[]{}, new byte[]{}).equals(type)) {
                    // Duplicate array elements collapse to one entry in the set.
                    HashSet<String> items = new HashSet<>();
                    JSONArray a = v.getJSONArray(StringDecoder.decode(new byte[]{}, new byte[]{}));
                    for (int i = 0; i < a.length(); i++) items.add(a.getString(i));
                    value = items;
                } else {
                    // An unknown type tag aborts the whole restore before the file is cleared.
                    throw new IOException(StringDecoder.decode(new byte[]{}, new byte[]{}));
                }
                entries.put(key, value);
            }
        } catch (JSONException e) {
            // Parse failures are rewrapped so callers handle a single IOException type.
            throw new IOException(StringDecoder.decode(new byte[]{}, new byte[]{}), e);
        }

        // clear() in the same edit removes keys that are absent from the backup; nothing on disk
        // changes until commit.
        SharedPreferences.Editor editor = context.getApplicationContext()
                .getSharedPreferences(
                        StringDecoder.decode(new byte[]{}, new byte[]{}) + name,
                        Context.MODE_PRIVATE)
                .edit().clear();
        for (var e : entries.entrySet()) {
            String key = e.getKey();
            Object v = e.getValue();
            if (v instanceof String s) editor.putString(key, s);
            else if (v instanceof Integer i) editor.putInt(key, i);
            else if (v instanceof Long l) editor.putLong(key, l);
            else if (v instanceof Boolean b) editor.putBoolean(key, b);
            else if (v instanceof Float f) editor.putFloat(key, f);
            else if (v instanceof Set) {
                @SuppressWarnings("unchecked")
                Set<String> set = (Set<String>) v;
                // The editor is given its own copy of the parsed set.
                editor.putStringSet(key, new HashSet<>(set));
            } else throw new IOException(StringDecoder.decode(new byte[]{}, new byte[]{}));
        }
        // commit writes synchronously and returns false on failure, which is reported as
        // IOException.
        if (!editor.commit()) {
            throw new IOException(StringDecoder.decode(new byte[]{}, new byte[]{}));
        }
    }

    /**
     * Serialises every entry of the named file as a version-1 JSON object whose data maps each key
     * to a record of type tag and value, in the shape restore expects, encoded as UTF-8 bytes.
     */
    public static byte[] backup(Context context, String name)
            throws IOException {
        // Called only to validate context and name; the returned reader is discarded.
        openNamed(context, name);
        // getAll returns the entries as a map that is iterated once below.
        Map<String, ?> all = context.getApplicationContext()
                .getSharedPreferences(
                        StringDecoder.decode(new byte[]{}, new byte[]{}) + name,
                        Context.MODE_PRIVATE)
                .getAll();
        try {
            JSONObject data = new JSONObject();
            for (Map.Entry<String, ?> e : all.entrySet()) {
                Object v = e.getValue();
                String type;
                Object value;
                if (v instanceof String s) {
                    type = StringDecoder.decode(new byte[]{}, new byte[]{});
                    value = s;
                } else if (v instanceof Integer i) {
                    type = StringDecoder.decode(new byte[]{}, new byte[]{});
                    value = i;
                } else if (v instanceof Long l) {
                    type = StringDecoder.decode(new byte[]{}, new byte[]{});
                    value = l;
                } else if (v instanceof Boolean b) {
                    type = StringDecoder.decode(new byte[]{}, new byte[]{});
                    value = b;
                } else if (v instanceof Float f) {
                    type = StringDecoder.decode(new byte[]{}, new byte[]{});
                    value = f;
                } else if (v instanceof Set) {
                    type = StringDecoder.decode(new byte[]{}, new byte[]{});
                    JSONArray a = new JSONArray();
                    // stored string-set values; only String elements are persisted
                    for (Object o : (Set<?>) v) {
                        // A non-String element aborts the backup with IOException.
                        if (o instanceof String s) a.put(s);
                        else throw new IOException(StringDecoder.decode(new byte[]{}, new byte[]{}));
                    }
                    value = a;
                } else {
                    // Any value type outside the six handled here aborts the backup, so restore
                    // only ever sees these six tags.
                    throw new IOException(StringDecoder.decode(new byte[]{}, new byte[]{}));
                }
                data.put(e.getKey(),
                        new JSONObject()
                                .put(StringDecoder.decode(new byte[]{}, new byte[]{}), type)
                                .put(StringDecoder.decode(new byte[]{}, new byte[]{}), value));
            }
            // The version written here is the one restore insists on.
            return new JSONObject()
                    .put(StringDecoder.decode(new byte[]{}, new byte[]{}), 1)
                    .put(StringDecoder.decode(new byte[]{}, new byte[]{}), data)
                    .toString()
                    .getBytes(StandardCharsets.UTF_8);
        } catch (JSONException e) {
            throw new IOException(StringDecoder.decode(new byte[]{}, new byte[]{}), e);
        }
    }

    /**
     * Returns the stored int, or defaultValue when the key is absent or holds another type; a key
     * holding the string "5" yields defaultValue, not 5.
     */
    public int getInt(String key, int defaultValue) {
        checkKey(key);
        SharedPrefsBackend prefsBackend = (SharedPrefsBackend) this.backend;
        try {
            defaultValue = prefsBackend.prefs.getInt(key, defaultValue);
        } catch (ClassCastException e) {
            // a value of another type is stored under this key; fall back to the default
        }
        return defaultValue;
    }

    /**
     * The stored string is compared with each constant's value field in declaration order and the
     * first match wins; no match, or a non-string stored value, returns defaultValue, e.g. a
     * stored string equal to no constant's value gives back defaultValue. defaultValue must not be
     * null, since its value field is read first.
     */
    public ConnState getEnum(String key, ConnState defaultValue) {
        checkKey(key);
        String stored = defaultValue.value;
        SharedPrefsBackend prefsBackend = (SharedPrefsBackend) this.backend;
        try {
            stored = prefsBackend.prefs.getString(key, stored);
        } catch (ClassCastException e) {
            // a value of another type is stored under this key; fall back to the default
        }
        for (ConnState v : ConnState.values()) if (v.value.equals(stored)) return v;
        return defaultValue;
    }

    /**
     * A null defaultValue is rejected; otherwise returns the stored string, or defaultValue when
     * the key is absent or holds another type.
     */
    public String getString(String key, String defaultValue) {
        checkKey(key);
        if (defaultValue == null) {
            throw new NullPointerException(StringDecoder.decode(new byte[]{}, new byte[]{}));
        }
        SharedPrefsBackend prefsBackend = (SharedPrefsBackend) this.backend;
        try {
            defaultValue = prefsBackend.prefs.getString(key, defaultValue);
        } catch (ClassCastException e) {
            // a value of another type is stored under this key; fall back to the default
        }
        return defaultValue;
    }

    /**
     * Reads under the shared lock, so it never interleaves with commitStrings; returns null when
     * the key is absent.
     */
    public String getSettledString(String key) {
        checkKey(key);
        SharedPrefsBackend prefsBackend = (SharedPrefsBackend) this.backend;
        synchronized (SharedPrefsBackend.lock) {
            // commitStrings clears its marks before releasing the lock only on a successful
            // commit, so a key found here was left by a failed commit and stays unreadable until a
            // later commitStrings of that key succeeds.
            Set<String> p = SharedPrefsBackend.pendingKeys.get(prefsBackend.prefs);
            if (p != null && p.contains(key)) {
                throw new IllegalStateException(
                        StringDecoder.decode(new byte[]{}, new byte[]{}));
            }
            return prefsBackend.prefs.getString(key, null);
        }
    }

    /**
     * The write hook runs before the arguments are checked, so it runs even when the call then
     * throws; an invalid key throws before apply, leaving the whole batch unwritten, and apply
     * writes to disk asynchronously.
     */
    public void putInts(String[] keys, int[] values) {
        runWriteHook();
        SharedPrefsBackend prefsBackend = (SharedPrefsBackend) this.backend;
        if (keys == null || keys.length != values.length) {
            throw new IllegalArgumentException(
                    StringDecoder.decode(new byte[]{}, new byte[]{}));
        }
        SharedPreferences.Editor editor = prefsBackend.prefs.edit();
        for (int i = 0; i < keys.length; i++) {
            checkKey(keys[i]);
            editor.putInt(keys[i], values[i]);
        }
        editor.apply();
    }

    /**
     * Stores the constant's value string, which getEnum maps back to the constant.
     */
    public void putEnum(String key, ConnState v) {
        checkKey(key);
        if (v == null) {
            throw new NullPointerException(StringDecoder.decode(new byte[]{}, new byte[]{}));
        }
        runWriteHook();
        ((SharedPrefsBackend) backend).prefs.edit().putString(key, v.value).apply();
    }

    /**
     * All keys are checked before the hook runs, so bad input throws without running it; the
     * backend then writes the batch with one asynchronous apply.
     */
    public void putStrings(String[] keys, String[] values) {
        if (keys.length != values.length) {
            throw new IllegalArgumentException(
                    StringDecoder.decode(new byte[]{}, new byte[]{}));
        }
        for (String k : keys) {
            checkKey(k);
        }
        runWriteHook();
        ((SharedPrefsBackend) backend).putStrings(keys, values);
    }

    public void commitStrings(String[] keys, String[] values) {
        if (keys == null || values == null || keys.length != values.length) {
            throw new IllegalArgumentException(
                    StringDecoder.decode(new byte[]{}, new byte[]{}));
        }
        for (String k : keys) {
            checkKey(k);
        }
        runWriteHook();
        SharedPrefsBackend prefsBackend = (SharedPrefsBackend) this.backend;
        if (keys.length != values.length) {
            throw new IllegalArgumentException(
                    StringDecoder.decode(new byte[]{}, new byte[]{}));
        }
        for (String k : keys) {
            checkKey(k);
        }
        boolean ok;
        synchronized (SharedPrefsBackend.lock) {
            SharedPreferences.Editor editor = prefsBackend.prefs.edit();
            // keys stay marked as pending until the commit has gone through
            Set<String> p = SharedPrefsBackend.pendingKeys.computeIfAbsent(prefsBackend.prefs, k -> new HashSet<>());
            for (int i = 0; i < keys.length; i++) {
                p.add(keys[i]);
                editor.putString(keys[i], values[i]);
            }
            // commit blocks until written while the lock is held, so getSettledString on any
            // instance waits meanwhile.
            ok = editor.commit();
            if (ok) {
                for (String k : keys) p.remove(k);
                // Empty sets are dropped, so the map only holds prefs objects that still have
                // pending keys.
                if (p.isEmpty()) SharedPrefsBackend.pendingKeys.remove(prefsBackend.prefs);
            }
        }
        // The failure is reported only after the lock has been released.
        if (!ok) {
            throw new IllegalStateException(
                    StringDecoder.decode(new byte[]{}, new byte[]{}));
        }
    }

    public void runWriteHook() {
        this.writeHook.run();
    }

    /**
     * Returns a new reader over the same backend whose hook is a BackgroundTask6 built from this
     * reader, the value 1 and the given hook; this reader keeps its own hook.
     */
    public ConfigReader2 withWriteHook(Runnable hook) {
        return new ConfigReader2(backend, new BackgroundTask6(this, 1, hook));
    }

    /**
     * Declares no methods; the reader reaches storage by casting to SharedPrefsBackend.
     */
    public interface Backend {
    }

    public static final class SharedPrefsBackend implements Backend {
        /**
         * One lock for every instance, guarding pendingKeys, which is not thread-safe on its own.
         */
        public static final Object lock = new Object();
        /**
         * Keyed by the SharedPreferences instance, so two readers over the same file share pending
         * marks; weak keys let an entry go once its prefs object is collected.
         */
        public static final WeakHashMap<SharedPreferences, Set<String>> pendingKeys =
                new WeakHashMap<>();

        public final SharedPreferences prefs;

        public SharedPrefsBackend(SharedPreferences prefs) {
            this.prefs = prefs;
        }

        /**
         * Every key is checked while the editor is filled, so an invalid key throws before apply
         * and nothing from the batch is written.
         */
        public void putStrings(String[] keys, String[] values) {
            if (keys.length != values.length) {
                throw new IllegalArgumentException(
                        StringDecoder.decode(new byte[]{}, new byte[]{}));
            }
            SharedPreferences.Editor editor = prefs.edit();
            for (int i = 0; i < keys.length; i++) {
                checkKey(keys[i]);
                editor.putString(keys[i], values[i]);
            }
            editor.apply();
        }
    }
}
