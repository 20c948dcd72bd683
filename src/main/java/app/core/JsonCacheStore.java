package app.core;

import android.content.Context;
import android.util.AtomicFile;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONTokener;

/**
 * JSON file store kept in an {@link AtomicFile}.
 *
 * <p>The file holds one JSON object of buckets keyed by {@code hashKey(info)}.
 * Each bucket stores at most one {@link Entry} plus unique items keyed by their
 * required integer IDs.
 */
public final class JsonCacheStore {

    /** Serializes all AtomicFile reads and full writes. */
    public static final Object LOCK = new Object();

    /** Hard upper bounds for the stored file. */
    private static final int MAX_FILE_BYTES = 256 * 1024;
    private static final int MAX_BUCKETS = 64;
    private static final int MAX_ITEMS_PER_BUCKET = 128;

    public final AtomicFile file;

    /**
     * Constructor
     * @param context android context
     */
    public JsonCacheStore(Context context) {
        if (context == null) {
            throw new IllegalArgumentException(StringDecoder.decode(new byte[]{}, new byte[]{}));
        }
        file = new AtomicFile(new File(context.getNoBackupFilesDir(), StringDecoder.decode(new byte[]{}, new byte[]{})));
    }

    // region Helpers

    /**
     * Checks the key syntax and the reserved value; an invalid key throws.
     * @param key key value
     */
    public static void checkKey(String key) {
        if (key == null || !key.matches(StringDecoder.decode(new byte[]{}, new byte[]{}))
                || key.equals(StringDecoder.decode(new byte[]{}, new byte[]{}))) {
            throw new IllegalArgumentException(StringDecoder.decode(new byte[]{}, new byte[]{}));
        }
    }

    /**
     * Checks a human-readable label; a null, blank or too-long value throws.
     * @param label to be checked
     */
    public static void checkLabel(String label) {
        if (label == null || label.trim().isEmpty() || label.length() > 256) {
            throw new IllegalArgumentException(StringDecoder.decode(new byte[]{}, new byte[]{}));
        }
    }

    /**
     * Reads one positive/nonnegative JSON integer field; missing or non-integer values throw.
     */
    public static long readLong(String fieldName, JSONObject object, boolean allowZero) throws JSONException, IOException {
        Object value = object.get(fieldName); // If missing field throws JSONException

        if (!(value instanceof Integer) && !(value instanceof Long)) {
            throw new IOException(StringDecoder.decode(new byte[]{}, new byte[]{}));
        }

        long longValue = ((Number) value).longValue();
        if (longValue < (!allowZero ? 1 : 0)) {
            throw new IOException(StringDecoder.decode(new byte[]{}, new byte[]{}));
        }
        return longValue;
    }

    /**
     * Reads one required string field; missing or non-string values throw.
     */
    public static String readString(String fieldName, JSONObject object) throws JSONException, IOException {
        Object value = object.get(fieldName); // If missing field throws JSONException

        if (!(value instanceof String)) {
            throw new IOException(StringDecoder.decode(new byte[]{}, new byte[]{}));
        }
        return (String) value;
    }

    /**
     * Hashes a cache identity, its three parts joined by line breaks, into a hex string.
     *
     * @param info cache identity
     * @return hex digest
     */
    public static String hashKey(CacheResult.Info info) {
        if (info == null) {
            throw new IllegalArgumentException(StringDecoder.decode(new byte[]{}, new byte[]{}));
        }
        String identity = info.issuerKey + "\n" + info.domain + "\n" + info.path;

        try {
            byte[] digest = MessageDigest.getInstance(StringDecoder.decode(new byte[]{}, new byte[]{}))
                    .digest(identity.getBytes(StandardCharsets.UTF_8));
            StringBuilder hex = new StringBuilder(64);
            for (byte value : digest) {
                hex.append(String.format(Locale.ROOT, StringDecoder.decode(new byte[]{}, new byte[]{}), value & 0xff));
            }
            return hex.toString();
        } catch (NoSuchAlgorithmException failure) {
            throw new AssertionError(failure);
        }
    }

    // endregion

    // region Serialization

    /**
     * The mirror of writing: rebuilds an {@link Entry} from its JSON object.
     * The constructor validates the decoded values.
     */
    public static Entry readEntry(JSONObject object) throws JSONException, IOException {
        JSONObject meta = object.getJSONObject(StringDecoder.decode(new byte[]{}, new byte[]{})); // If missing field throws JSONException
        return new Entry(
                readString(StringDecoder.decode(new byte[]{}, new byte[]{}), object),
                ApiCodec.fromJson(meta),
                readString(StringDecoder.decode(new byte[]{}, new byte[]{}), object),
                readString(StringDecoder.decode(new byte[]{}, new byte[]{}), object),
                readString(StringDecoder.decode(new byte[]{}, new byte[]{}), object),
                readLong(StringDecoder.decode(new byte[]{}, new byte[]{}), object, true),
                readLong(StringDecoder.decode(new byte[]{}, new byte[]{}), object, true),
                object.has(StringDecoder.decode(new byte[]{}, new byte[]{}))
                        ? readString(StringDecoder.decode(new byte[]{}, new byte[]{}), object) : null);
    }
    // endregion

    // region File

    /**
     * Loads the complete file; reaching the end proves every bucket, entry, and item is valid.
     */
    public final LinkedHashMap<String, Bucket> readAll() throws IOException {
        var map = new LinkedHashMap<String, Bucket>();
        File baseFile = file.getBaseFile();
        if (!baseFile.exists() && !new File(StringDecoder.appendDecoded(new byte[]{}, new byte[]{},
                new StringBuilder().append(baseFile))).exists()) {
            return map;
        }

        try (FileInputStream in = file.openRead();
             ByteArrayOutputStream rawJson = new ByteArrayOutputStream()) {

            byte[] buffer = new byte[4096];
            int read;
            while ((read = in.read(buffer)) != -1) {
                if (rawJson.size() + read > MAX_FILE_BYTES) {
                    throw new IOException(StringDecoder.decode(new byte[]{}, new byte[]{}));
                }
                rawJson.write(buffer, 0, read);
            }

            // Strict top-level parse: only whitespace may follow the root object.
            String rawText = rawJson.toString(StandardCharsets.UTF_8.name());
            JSONTokener tokener = new JSONTokener(rawText);
            Object parsed = tokener.nextValue();
            if (!(parsed instanceof JSONObject) || tokener.nextClean() != 0) {
                throw new IOException(StringDecoder.decode(new byte[]{}, new byte[]{}));
            }
            JSONObject root = (JSONObject) parsed;
            if (readLong(StringDecoder.decode(new byte[]{}, new byte[]{}), root, false) != 1) {
                throw new IOException(StringDecoder.decode(new byte[]{}, new byte[]{}));
            }
            JSONObject buckets = root.getJSONObject(StringDecoder.decode(new byte[]{}, new byte[]{})); // If missing field throws JSONException
            if (buckets.length() > MAX_BUCKETS) {
                throw new IOException(StringDecoder.decode(new byte[]{}, new byte[]{}));
            }

            Iterator<String> bucketKeys = buckets.keys();
            while (bucketKeys.hasNext()) {
                String key = bucketKeys.next();
                if (!key.matches(StringDecoder.decode(new byte[]{}, new byte[]{}))) {
                    throw new IOException(StringDecoder.decode(new byte[]{}, new byte[]{}));
                }
                JSONObject bucketJson = buckets.getJSONObject(key);
                Bucket bucket = new Bucket();
                if (bucketJson.has(StringDecoder.decode(new byte[]{}, new byte[]{}))) {
                    bucket.entry = readEntry(bucketJson.getJSONObject(StringDecoder.decode(new byte[]{}, new byte[]{})));
                }
                JSONArray items = bucketJson.getJSONArray(StringDecoder.decode(new byte[]{}, new byte[]{})); // If missing field throws JSONException
                if (items.length() > MAX_ITEMS_PER_BUCKET) {
                    throw new IOException(StringDecoder.decode(new byte[]{}, new byte[]{}));
                }
                for (int index = 0; index < items.length(); index++) {
                    JSONObject itemJson = items.getJSONObject(index);
                    long id = readLong(StringDecoder.decode(new byte[]{}, new byte[]{}), itemJson, false);
                    String name = readString(StringDecoder.decode(new byte[]{}, new byte[]{}), itemJson);
                    String owner = itemJson.has(StringDecoder.decode(new byte[]{}, new byte[]{}))
                            ? readString(StringDecoder.decode(new byte[]{}, new byte[]{}), itemJson) : null;
                    String extra = itemJson.has(StringDecoder.decode(new byte[]{}, new byte[]{}))
                            ? readString(StringDecoder.decode(new byte[]{}, new byte[]{}), itemJson) : null;
                    var item = new Item(id, name, owner, extra);
                    if (bucket.items.put(id, item) != null) {
                        throw new IOException(StringDecoder.decode(new byte[]{}, new byte[]{}));
                    }
                }
                map.put(key, bucket);
            }
        } catch (JSONException | IllegalArgumentException failure) {
            throw new IOException(StringDecoder.decode(new byte[]{}, new byte[]{}), failure);
        }
        return map;
    }

    /**
     * Writes one complete file version atomically; empty buckets are left out.
     */
    public final void writeAll(LinkedHashMap<String, Bucket> map) throws IOException {
        try {
            JSONObject bucketsJson = new JSONObject();
            for (var bucketEntry : map.entrySet()) {
                Bucket bucket = bucketEntry.getValue();
                LinkedHashMap<Long, Item> items = bucket.items;
                if (bucket.entry == null && items.isEmpty()) {
                    continue;
                }
                if (items.size() > MAX_ITEMS_PER_BUCKET) {
                    throw new IOException(StringDecoder.decode(new byte[]{}, new byte[]{}));
                }

                JSONObject bucketJson = new JSONObject();
                if (bucket.entry != null) bucketJson.put(StringDecoder.decode(new byte[]{}, new byte[]{}), new JSONObject()
                        .put(StringDecoder.decode(new byte[]{}, new byte[]{}), bucket.entry.key)
                        .put(StringDecoder.decode(new byte[]{}, new byte[]{}), new JSONObject(ApiCodec.toJson(bucket.entry.meta)))
                        .put(StringDecoder.decode(new byte[]{}, new byte[]{}), bucket.entry.label)
                        .put(StringDecoder.decode(new byte[]{}, new byte[]{}), bucket.entry.tag)
                        .put(StringDecoder.decode(new byte[]{}, new byte[]{}), bucket.entry.alias)
                        .put(StringDecoder.decode(new byte[]{}, new byte[]{}), bucket.entry.parent)
                        .put(StringDecoder.decode(new byte[]{}, new byte[]{}), bucket.entry.rangeStart)
                        .put(StringDecoder.decode(new byte[]{}, new byte[]{}), bucket.entry.rangeEnd));

                JSONArray itemArray = new JSONArray();
                for (Item item : items.values()) itemArray.put(new JSONObject()
                        .put(StringDecoder.decode(new byte[]{}, new byte[]{}), item.id)
                        .put(StringDecoder.decode(new byte[]{}, new byte[]{}), item.name)
                        .put(StringDecoder.decode(new byte[]{}, new byte[]{}), item.owner)
                        .put(StringDecoder.decode(new byte[]{}, new byte[]{}), item.extra));
                bucketsJson.put(bucketEntry.getKey(), bucketJson.put(StringDecoder.decode(new byte[]{}, new byte[]{}), itemArray));
            }
            if (bucketsJson.length() > MAX_BUCKETS) {
                throw new IOException(StringDecoder.decode(new byte[]{}, new byte[]{}));
            }

            byte[] fileBytes = new JSONObject()
                    .put(StringDecoder.decode(new byte[]{}, new byte[]{}), 1)
                    .put(StringDecoder.decode(new byte[]{}, new byte[]{}), bucketsJson)
                    .toString().getBytes(StandardCharsets.UTF_8);
            if (fileBytes.length > MAX_FILE_BYTES) {
                throw new IOException(StringDecoder.decode(new byte[]{}, new byte[]{}));
            }
            FileOutputStream out = null;
            try {
                out = file.startWrite();
                out.write(fileBytes);
                file.finishWrite(out);
            } catch (IOException | RuntimeException failure) {
                file.failWrite(out);
                throw failure;
            }
        } catch (JSONException failure) {
            throw new IOException(StringDecoder.decode(new byte[]{}, new byte[]{}), failure);
        }
    }

    // endregion

    // region Public operations

    /**
     * Stores a new entry without range for the identity unless one is already stored.
     * @param info cache identity
     * @return the stored entry, which is the new one only if none existed before
     */
    public final Entry putEntryIfAbsent(CacheResult.Info info, String key, ApiCodec.PaymentRequest meta, String label,
                                        String tag, String parent, String alias) throws IOException {
        String bucketKey = hashKey(info);
        Entry entry = new Entry(key, meta, label, tag, parent, 0L, 0L, alias);
        Entry stored;

        synchronized (LOCK) {
            LinkedHashMap<String, Bucket> map = readAll();
            Bucket bucket = map.computeIfAbsent(bucketKey, k -> new Bucket());
            stored = bucket.entry;
            if (stored == null) {
                bucket.entry = entry;
                writeAll(map);
                return entry;
            }
        }
        return stored;
    }

    /**
     * Retrieves the entry stored for the identity, else null.
     * @param info cache identity
     * @return entry else null
     */
    public final Entry getEntry(CacheResult.Info info) throws IOException {
        String bucketKey = hashKey(info);
        synchronized (LOCK) {
            Bucket bucket = readAll().get(bucketKey);
            return bucket == null ? null : bucket.entry;
        }
    }

    /**
     * Sets the range of the stored entry under LOCK. A range already set may only be set again
     * to the same values.
     * @param info cache identity of the entry to be updated
     * @param key key the stored entry must have
     * @param rangeStart range start
     * @param rangeEnd range end
     */
    public final void updateRange(CacheResult.Info info, String key, long rangeStart, long rangeEnd) throws IOException {
        final String bucketKey = hashKey(info);

        if (rangeStart <= 0 || rangeEnd <= 0) {
            throw new IllegalArgumentException(StringDecoder.decode(new byte[]{}, new byte[]{}));
        }

        synchronized (LOCK) {
            LinkedHashMap<String, Bucket> map = readAll();
            Bucket bucket = map.get(bucketKey);
            Entry stored = bucket == null ? null : bucket.entry;
            if (stored == null || !stored.key.equals(key) || stored.rangeStart > 0 && (stored.rangeStart != rangeStart || stored.rangeEnd != rangeEnd)) {
                throw new IOException(StringDecoder.decode(new byte[]{}, new byte[]{}));
            }
            bucket.entry = new Entry(key, stored.meta, stored.label, stored.tag,
                    stored.parent, rangeStart, rangeEnd, stored.alias);
            writeAll(map);
        }
    }

    /**
     * Inserts one owner-free item into the selected bucket. An item already stored under the
     * same id with the same name is left as it is; a different name throws.
     */
    public final void putItem(long id, String name, CacheResult.Info info) throws IOException {
        String bucketKey = hashKey(info);
        Item item = new Item(id, name, null, null);

        synchronized (LOCK) {
            LinkedHashMap<String, Bucket> map = readAll();
            Bucket bucket = map.computeIfAbsent(bucketKey, k -> new Bucket());

            Item storedItem = bucket.items.get(id);
            if (storedItem != null && !storedItem.name.equals(name)) {
                throw new IOException(StringDecoder.decode(new byte[]{}, new byte[]{}));
            }

            if (storedItem == null) {
                bucket.items.put(id, item);
                writeAll(map);
            }
        }
    }

    /**
     * Sets owner and extra data of a stored item once. Repeating the same values does nothing;
     * different values or a missing item throw.
     * @param info cache identity of the item's bucket
     * @param id item id
     * @param owner owner value
     * @param extra extra data
     * @throws IOException missing item, conflicting values or file operation failure
     */
    public final void updateItem(CacheResult.Info info, long id, String owner, String extra) throws IOException {
        String bucketKey = hashKey(info);

        synchronized (LOCK) {
            LinkedHashMap<String, Bucket> map = readAll();
            Bucket bucket = map.get(bucketKey);
            Item item = bucket == null ? null : bucket.items.get(id);
            if (item == null) {
                throw new IOException(StringDecoder.decode(new byte[]{}, new byte[]{}));
            }

            Item replacement = new Item(id, item.name, owner, extra);
            if (item.owner == null) {
                bucket.items.put(id, replacement);
                writeAll(map);
            } else if (!item.owner.equals(owner) || !item.extra.equals(extra)) {
                throw new IOException(StringDecoder.decode(new byte[]{}, new byte[]{}));
            }
        }
    }

    /**
     * Returns a snapshot of the items stored for the identity, else an empty list.
     * @param info cache identity
     * @return unmodifiable list of items
     */
    public final List<Item> listItems(CacheResult.Info info) throws IOException {
        String bucketKey = hashKey(info);
        synchronized (LOCK) {
            Bucket bucket = readAll().get(bucketKey);
            return bucket == null ? Collections.emptyList()
                    : Collections.unmodifiableList(new ArrayList<>(bucket.items.values()));
        }
    }

    /**
     * Removes a stored entry only when the passed key still identifies it.
     * @param info cache identity of the entry to be removed
     * @param key key the stored entry must have
     */
    public final void removeEntry(CacheResult.Info info, String key) throws IOException {
        String bucketKey = hashKey(info);

        synchronized (LOCK) {
            LinkedHashMap<String, Bucket> map = readAll();
            Bucket bucket = map.get(bucketKey);
            // Leave the entry in place when the key does not match it.
            if (bucket != null && bucket.entry != null && bucket.entry.key.equals(key)) {
                bucket.entry = null;
                writeAll(map);
            }
        }
    }

    /**
     * Removes an item. Missing or already-removed items are treated as the desired final state;
     * no bucket is created merely to represent the absence of one item.
     */
    public final void removeItem(CacheResult.Info info, long id) throws IOException {
        String bucketKey = hashKey(info);
        synchronized (LOCK) {
            LinkedHashMap<String, Bucket> map = readAll();
            Bucket bucket = map.get(bucketKey);
            if (bucket == null) {
                return;
            }
            Item removed = bucket.items.remove(id);
            if (removed != null) {
                writeAll(map);
            }
        }
    }
    // endregion

    /**
     * The single entry stored under the hash of its {@link CacheResult.Info}; range start and end
     * are either both zero or both set.
     */
    public static final class Entry {
        public final String key;
        public final ApiCodec.PaymentRequest meta;
        public final String label;
        public final String tag;
        public final String parent;
        public final String alias;
        public final long rangeStart;
        public final long rangeEnd;

        /**
         * @param key entry key
         * @param meta decoded metadata
         * @param label label
         * @param tag tag
         * @param parent parent key
         * @param rangeStart range start, 0 if unset
         * @param rangeEnd range end, 0 if unset
         * @param alias alias key or {@code null}
         */
        public Entry(String key, ApiCodec.PaymentRequest meta, String label, String tag, String parent, long rangeStart,
                     long rangeEnd, String alias) {
            ApiCodec.validateVersion(key);
            this.key = key;
            if (meta == null || rangeStart < 0 || rangeEnd < 0 || (rangeStart == 0) != (rangeEnd == 0)) {
                throw new IllegalArgumentException(StringDecoder.decode(new byte[]{}, new byte[]{}));
            }
            this.meta = meta;
            checkLabel(label);
            this.label = label;
            checkLabel(tag);
            this.tag = tag;
            checkKey(parent);
            this.parent = parent;
            if (alias != null) {
                checkKey(alias);
            }
            this.alias = alias;
            if (parent.equals(alias)) {
                throw new IllegalArgumentException(StringDecoder.decode(new byte[]{}, new byte[]{}));
            }
            if (meta.label != null && !meta.label.equals(parent)) {
                throw new IllegalArgumentException(StringDecoder.decode(new byte[]{}, new byte[]{}));
            }
            if (StringDecoder.decode(new byte[]{}, new byte[]{}).equals(meta.mode) && !tag.equals(meta.token)) {
                throw new IllegalArgumentException(StringDecoder.decode(new byte[]{}, new byte[]{}));
            }
            this.rangeStart = rangeStart;
            this.rangeEnd = rangeEnd;
        }
    }

    /** An optional entry and the items stored for one identity. */
    public static final class Bucket {
        /** Keyed by item id, preserving file order when writing. */
        public final LinkedHashMap<Long, Item> items = new LinkedHashMap<>();
        public Entry entry;
    }

    /**
     * An item stored in a bucket under its id; owner and extra data are either both set or both absent.
     */
    public static final class Item {
        public final long id;
        public final String name;
        public final String owner;
        public final String extra;

        /**
         * @param id positive item ID
         * @param name item name, checked as a key
         * @param owner owner value or {@code null}
         * @param extra extra data or {@code null}
         */
        public Item(long id, String name, String owner, String extra) {
            if (id <= 0) {
                throw new IllegalArgumentException(StringDecoder.decode(new byte[]{}, new byte[]{}));
            }
            this.id = id;
            checkKey(name);
            this.name = name;
            if (owner == null ? extra != null : !owner.equals(StringDecoder.decode(new byte[]{}, new byte[]{})) &&
                    !owner.equals(StringDecoder.decode(new byte[]{}, new byte[]{})) || extra == null) {
                throw new IllegalArgumentException(StringDecoder.decode(new byte[]{}, new byte[]{}));
            }
            if (extra != null) {
                CanonicalJson.canonicalize(extra);
            }
            this.owner = owner;
            this.extra = extra;
        }
    }
}
