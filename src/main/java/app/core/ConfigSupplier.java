/*
 * Supplies a parsed value chosen by kind: each branch fetches a byte array from the shared values
 * map and hands it to BlobParser, RecordParser, RadioChannel or, by default, an inline JSON reader
 * that builds a ServerList. The default branch decodes UTF-8 JSON, checks the root keys and
 * version, then validates each array entry before collecting it. Any size, version, key, id or
 * parse problem yields ServerList.empty() rather than an exception, while missing bytes give an
 * empty list flagged false.
 */
package app.core;

import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.function.Supplier;
import java.util.regex.Pattern;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public final class ConfigSupplier implements Supplier {
    /**
     * Values 0, 1 and 2 select the three parser branches; every other value, negative ones
     * included, takes the default server-list branch.
     */
    public final int kind;
    /**
     * The constructor stores the caller's map itself, so entries added or changed later by the
     * caller are seen on the next get call.
     */
    public final Map values;

    public ConfigSupplier(LinkedHashMap values, int kind) {
        this.kind = kind;
        this.values = values;
    }

    @Override
    public final Object get() {
        // Loop index for the default branch's entry loop, declared at method scope.
        int i = 0;
        switch (this.kind) {
            case 0:
                {
                    // Each branch looks up its bytes under a key from StringDecoder; a missing key
                    // passes null to the parser, which decides how to treat it.
                    String key = StringDecoder.decode(new byte[]{},
                            new byte[]{});
                    return BlobParser.parse((byte[]) this.values.get(key));
                }
            case 1:
                {
                    String key = StringDecoder.decode(new byte[]{},
                            new byte[]{});
                    return RecordParser.parseTable((byte[]) this.values.get(key));
                }
            case 2:
                {
                    String key = StringDecoder.decode(new byte[]{},
                            new byte[]{});
                    return RadioChannel.fromJson((byte[]) this.values.get(key));
                }
            default:
                {
                    String key = StringDecoder.decode(new byte[]{},
                            new byte[]{});
                    byte[] bytes = (byte[]) this.values.get(key);
                    ServerList result;
                    // Absent bytes give an empty list with the flag false, unlike the rejection
                    // paths below, which return ServerList.empty().
                    if (bytes == null) {
                        result = new ServerList(Collections.emptyList(), false);
                    } else {
                        Pattern pattern = ServerList.ID_PATTERN;
                        // Accepts 1 to 524288 bytes; for example 0 bytes or 600000 bytes go
                        // straight to the empty result in the else branch.
                        if (bytes.length != 0 && bytes.length <= 524288) {
                            try {
                                Charset charset = StandardCharsets.UTF_8;
                                String json = new String(bytes, charset);
                                JSONObject object = new JSONObject(json);
                                // The root object must pass the ROOT_KEYS check before the version
                                // is read.
                                ServerList.checkKeys(object, ServerList.ROOT_KEYS, null);
                                long version = ServerList.readLong(StringDecoder.decode(new byte[]{},
                                        new byte[]{}),
                                        object);
                                // Only versions 1, 2 and 3 are accepted; a version of 4 gives an
                                // empty list.
                                if (version != 1L && version != 2L && version != 3L) {
                                    result = ServerList.empty();
                                } else {
                                    JSONArray jsonArray = object.getJSONArray(StringDecoder.decode(new byte[]{},
                                            new byte[]{}));
                                    // More than 2048 entries rejects the whole list, falling
                                    // through to the empty result after this block.
                                    if (jsonArray.length() <= 2048) {
                                        int length = jsonArray.length();
                                        // The list is presized to the entry count, and the id set
                                        // detects repeats across entries.
                                        ArrayList list = new ArrayList<>(length);
                                        HashSet ids = new HashSet<>();
                                        for (; i < jsonArray.length(); i++) {
                                            JSONObject jsonObject = jsonArray.getJSONObject(i);
                                            // Version 3 entries are checked against ENTRY_KEYS_V3
                                            // and others against ENTRY_KEYS; from version 2 on, an
                                            // extra key name is passed as the third argument, and
                                            // version 1 passes null.
                                            ServerList.checkKeys(jsonObject, version == 3L ? ServerList.ENTRY_KEYS_V3 : ServerList.ENTRY_KEYS,
                                                    version >= 2L
                                                    ? StringDecoder.decode(new byte[]{},
                                                    new byte[]{}) : null);
                                            String id = ServerList.readString(StringDecoder.decode(new byte[]{},
                                                    new byte[]{}), jsonObject);
                                            // ids must be valid and unique
                                            if (!ServerList.isValidId(id) || !ids.add(id)) {
                                                // One bad entry rejects the whole list; for ids a,
                                                // b, a the third add returns false and the result is
                                                // empty.
                                                return ServerList.empty();
                                            }
                                            // The number is optional and defaults to 0; hasNumber
                                            // lets the entry tell a stored 0 from a missing value.
                                            boolean hasNumber = jsonObject.has(StringDecoder.decode(new byte[]{},
                                                    new byte[]{}));
                                            long number = hasNumber
                                                    ? ServerList.readLong(StringDecoder.decode(new byte[]{},
                                                    new byte[]{}), jsonObject) : 0L;
                                            boolean enabled = ServerList.readBoolean(StringDecoder.decode(new byte[]{},
                                                    new byte[]{}), jsonObject);
                                            boolean needsEnabled = ServerList.readBoolean(StringDecoder.decode(new byte[]{},
                                                    new byte[]{}), jsonObject);
                                            // This boolean is read only when present and its value
                                            // is not kept.
                                            if (jsonObject.has(StringDecoder.decode(new byte[]{},
                                                    new byte[]{}))) {
                                                ServerList.readBoolean(StringDecoder.decode(new byte[]{},
                                                        new byte[]{}), jsonObject);
                                            }
                                            // An entry that requires enabling but is disabled
                                            // rejects the entire list.
                                            if (needsEnabled && !enabled) {
                                                return ServerList.empty();
                                            }
                                            // always throws NullPointerException, which is caught below as an invalid list
                                            ((ServerList.StringCheck) null)
                                                    .check(ServerList.readString(StringDecoder.decode(new byte[]{},
                                                    new byte[]{}), jsonObject));
                                            // Read for validation only; the value is discarded.
                                            ServerList.readBoolean(StringDecoder.decode(new byte[]{},
                                                    new byte[]{}), jsonObject);
                                            list.add(new ServerList.Entry(id, hasNumber, number, enabled));
                                        }
                                        // Reached only after every entry passes, returning the
                                        // collected entries with the flag true.
                                        return new ServerList(list, true);
                                    }
                                    result = ServerList.empty();
                                }
                            } catch (JSONException | RuntimeException e) {
                                result = ServerList.empty();
                            }
                        } else {
                            result = ServerList.empty();
                        }
                    }
                    // Holds one of the fallback outcomes; the successful and in-loop rejection
                    // paths return directly.
                    return result;
                }
        }
    }
}
