/*
 * Holds two validated, read-only string maps built from caller maps, plus a SignedPayload
 * reference. The constructor checks the required map first, then the optional map. For each it
 * compares the key set with the matching static key list, rejects null or empty values, and copies
 * entries in key-list order into an unmodifiable map. An empty optional map is accepted. Lookups
 * read those copies: getRequiredValue fails on a missing key, and getValue picks a block by index
 * after checking the key against optionalKeys.
 */
package app.core;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Keyed text split into a required block and an optional block. Each block
 * holds exactly its fixed key set with non-empty values; the optional block
 * may also be empty.
 */
public final class KeyedText {

    // 必填键
    public static final List<String> requiredKeys;
    // 可选键
    public static final List<String> optionalKeys;
    static {
        // Both key lists are built once here and wrapped unmodifiable, so callers of
        // getRequiredKeys cannot change the keys the constructor validates against.
        List<String> declarations = new ArrayList<>();
        Collections.addAll(declarations,
            new String[] {});
        List<String> immutable = Collections.unmodifiableList(declarations);
        requiredKeys = immutable;
        ArrayList<String> keys = new ArrayList<>();
        Collections.addAll(keys, new String[] {});
        List<String> optional = Collections.unmodifiableList(keys);
        optionalKeys = optional;
    }

    /**
     * Set only by the constructor to unmodifiable copies, so later changes to the caller's maps do
     * not reach them.
     */
    public final Map<String, String> required;
    public final Map<String, String> optional;
    /**
     * Stored as given before any validation, with no null check.
     */
    public final SignedPayload source;

    /**
     * Returns the value of a key from a block by block index (0 = required,
     * 1 = optional). Any other index, or a key that is not one of the
     * optional keys, raises IllegalArgumentException.
     */
    public String getValue(int blockIndex, String key) {
        // Only indexes 0 and 1 pass, and for both the key must be in optionalKeys; otherwise
        // control falls through to the throw below.
        if (!(blockIndex < 0 || blockIndex > 1)) {
            if (optionalKeys.contains(key)) {
                // 按块索引选择必填块或可选块，并取出键对应的值
                Map<String, String> block = ((blockIndex == 0) ? (this.required) : (this.optional));
                // Returns null when the chosen block lacks the key, for example index 1 on an
                // instance whose optional block is empty.
                return block.get(key);
            }
        }
        throw new IllegalArgumentException(StringDecoder.decode(new byte[]{},
                new byte[]{}) + blockIndex + "/" + key);
    }

    public String getRequiredValue(String key) {
        Map<String, String> map = this.required;
        String resolvedValue = map.get(key);
        if (resolvedValue == null) {
            StringBuilder details = (new StringBuilder());
            // Passes a fresh StringBuilder and the missing key to StringDecoder.decodeAppend to
            // build the message.
            throw new IllegalArgumentException(
                StringDecoder.decodeAppend(new byte[]{},
                        new byte[]{}, details, key));
        }
        return resolvedValue;
    }

    public KeyedText(Map<String, String> required, Map<String, String> optional, SignedPayload source) {
        this.source = source;
        // 对数值要求进行有效性检查
        if (required == null) {
            NullPointerException nullPtr = new NullPointerException(StringDecoder.decode(new byte[]{},
                    new byte[]{}));
            throw nullPtr;
        } else {
            Set<String> keySet = required.keySet();
            List<String> keys = requiredKeys;
            List<String> immutable = Collections.unmodifiableList(keys);
            LinkedHashSet<String> keySetWrapper = new LinkedHashSet<>(immutable);
            // Set equality ignores order, so the caller's map must hold every required key and no
            // other; one extra key or one missing key both fail here.
            if (!keySet.equals(keySetWrapper)) {
                IllegalArgumentException aet = new IllegalArgumentException(
                        StringDecoder.decode(new byte[]{},
                        new byte[]{}));
                throw aet;
            } else {
                // Iterating requiredKeys instead of the caller's map fixes the copy's order to the
                // declared key order, whatever map type was passed in.
                LinkedHashMap<String, String> requiredCopy = new LinkedHashMap<>();
                List<String> listIter = Collections.unmodifiableList(requiredKeys);
                Iterator<String> iterator = listIter.iterator();
                while (iterator.hasNext()) {
                    String key = iterator.next();
                    String hex = required.get(key);
                    // Being in the key set is not enough: a key mapped to null or to an empty
                    // string is also rejected, and its name goes into the message.
                    if (hex == null || hex.isEmpty()) {
                        StringBuilder details = (new StringBuilder());
                        String appendedDetails =
                                StringDecoder.decodeAppend(new byte[]{},
                                        new byte[]{}, details, key);
                        IllegalArgumentException nonce =
                                new IllegalArgumentException(appendedDetails);
                        throw nonce;
                    }
                    requiredCopy.put(key, hex);
                }
                // 不可修改的副本
                this.required = Collections.unmodifiableMap(requiredCopy);
                // Optional is checked only after required has been copied, so a caller passing bad
                // values in both blocks gets the required-block error.
                if (optional == null) {
                    NullPointerException nullPtr = new NullPointerException(StringDecoder.decode(new byte[]{},
                            new byte[]{}));
                    throw nullPtr;
                } else {
                    // An empty optional map skips key matching; a non-empty one must match
                    // optionalKeys exactly, so a partial subset fails.
                    boolean valid = optional.isEmpty();
                    boolean keysMatch;
                    if (!valid) {
                        keysMatch = optional.keySet().equals(
                                new LinkedHashSet<>(optionalKeys));
                    } else {
                        keysMatch = true;
                    }
                    if (!keysMatch) {
                        IllegalArgumentException mismatch = new IllegalArgumentException(
                                StringDecoder.decode(new byte[]{},
                                new byte[]{}));
                        throw mismatch;
                    } else {
                        LinkedHashMap<String, String> optHash = new LinkedHashMap<>();
                        boolean hasOptional = !optional.isEmpty();
                        if (hasOptional) {
                            List<String> immutableKeys = Collections.unmodifiableList(optionalKeys);
                            Iterator<String> optionalIterator = immutableKeys.iterator();
                            while (optionalIterator.hasNext()) {
                                String k = optionalIterator.next();
                                String v = optional.get(k);
                                if (v == null || v.isEmpty()) {
                                    StringBuilder b = (new StringBuilder());
                                    String message = StringDecoder.decodeAppend(new byte[]{},
                                            new byte[]{}, b, k);
                                    IllegalArgumentException invalidValue = new IllegalArgumentException(message);
                                    throw invalidValue;
                                }

                                optHash.put(k, v);
                            }
                        }

                        // When the optional map was empty, optHash stays empty and the block
                        // becomes an empty unmodifiable map, never null.
                        Map<String, String> optionalCopy = Collections.unmodifiableMap(optHash);
                        this.optional = optionalCopy;
                    }
                }
            }
        }
    }

    // 返回必填键列表。
    public static List<String> getRequiredKeys() {
        // Returns the shared unmodifiable list itself, not a copy.
        return requiredKeys;
    }

    // 返回必填块。
    public Map<String, String> getRequired() {
        // The returned map is unmodifiable, so put or remove on it throws
        // UnsupportedOperationException.
        return this.required;
    }
}
