/*
 * Turns a JSON response text into an immutable page of items, checking each field's type and range
 * and reporting every failure as an IOException. parseResponse bounds the text length and accepts
 * only a zero status, raising ApiException otherwise; parsePage reads a total and an item array
 * from a nested object, and parseItem builds each Item with its attachments and optional
 * timestamps. toBoundedLong and toNonBlankString are the validators behind every field read.
 */
package app.core;

import java.io.IOException;
import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public final class FeedParser {
    /**
     * Carries a non-zero response status; the message is decoded text with the status number
     * appended.
     */
    public static final class ApiException extends IOException {
        public final int statusCode;

        public ApiException(int i) {
            super(StringDecoder.appendDecoded(new byte[]{}, new byte[]{}, new StringBuilder().append(StringDecoder.decode(new byte[]{}, new byte[]{})).append(i)));
            this.statusCode = i;
        }
    }

    public static final class ItemPage {
        public final List<Item> items;
        public final long total;

        public ItemPage(ArrayList arrayList, long j) {
            this.items = Collections.unmodifiableList(new ArrayList(arrayList));
            this.total = j;
        }
    }

    public static final class Attachment {
        public final String url;
        public final int priority;

        public Attachment(int i, String str) {
            this.url = str;
            this.priority = i;
        }
    }

    public static final class Item {
        /**
         * Both timestamps are null when their field is missing or JSON null, else within 0 to
         * 253402300799999.
         */
        public final Long expiresAt;
        public final Long publishedAt;
        public final long id;
        public final String title;
        public final int rank;
        public final long size;
        public final List<Attachment> attachments;

        public Item(long j, String str, int i, long j2, ArrayList arrayList, Long l, Long l2) {
            this.expiresAt = l;
            this.publishedAt = l2;
            this.id = j;
            this.title = str;
            this.rank = i;
            this.size = j2;
            this.attachments = Collections.unmodifiableList(new ArrayList(arrayList));
        }
    }

    public static ItemPage parsePage(String str) throws IOException {
        int i = 0;
        JSONObject response = parseResponse(str);
        try {
            JSONObject jSONObject = response.getJSONObject(StringDecoder.decode(new byte[]{}, new byte[]{}));
            long boundedLong = toBoundedLong(jSONObject.get(StringDecoder.decode(new byte[]{}, new byte[]{})), 0L, Long.MAX_VALUE);
            JSONArray jSONArray = jSONObject.getJSONArray(StringDecoder.decode(new byte[]{}, new byte[]{}));
            ArrayList arrayList = new ArrayList(jSONArray.length());
            while (i < jSONArray.length()) {
                // One bad item fails the whole page: its IOException passes through unchanged,
                // while a JSONException from a missing key is caught below.
                arrayList.add(parseItem(jSONArray.getJSONObject(i)));
                i++;
            }
            return new ItemPage(arrayList, boundedLong);
        } catch (JSONException unused) {
            throw new IOException(StringDecoder.decode(new byte[]{}, new byte[]{}));
        }
    }

    public static Item parseItem(JSONObject jSONObject) throws JSONException, IOException {
        // The id must be at least 1, while rank and size may be zero; rank is capped at
        // Integer.MAX_VALUE so its int cast keeps the value.
        long boundedLong = toBoundedLong(jSONObject.get(StringDecoder.decode(new byte[]{}, new byte[]{})), 1L, Long.MAX_VALUE);
        String string = toNonBlankString(jSONObject.get(StringDecoder.decode(new byte[]{}, new byte[]{})));
        int boundedLong2 = (int) toBoundedLong(jSONObject.get(StringDecoder.decode(new byte[]{}, new byte[]{})), 0L, Integer.MAX_VALUE);
        long boundedLong3 = toBoundedLong(jSONObject.get(StringDecoder.decode(new byte[]{}, new byte[]{})), 0L, Long.MAX_VALUE);
        JSONArray jSONArray = jSONObject.getJSONArray(StringDecoder.decode(new byte[]{}, new byte[]{}));
        ArrayList arrayList = new ArrayList(jSONArray.length());
        for (int i = 0; i < jSONArray.length(); i++) {
            JSONObject jSONObject2 = jSONArray.getJSONObject(i);
            String string2 = toNonBlankString(jSONObject2.get(StringDecoder.decode(new byte[]{}, new byte[]{})));
            int boundedLong4 = (int) toBoundedLong(jSONObject2.get(StringDecoder.decode(new byte[]{}, new byte[]{})), 1L, Integer.MAX_VALUE);
            arrayList.add(new Attachment(boundedLong4, string2));
        }
        Object opt = jSONObject.opt(StringDecoder.decode(new byte[]{}, new byte[]{}));
        // opt gives null for a missing key, so absence and JSON null both yield a null Long
        // instead of an exception.
        Long valueOf = (opt == null || opt == JSONObject.NULL) ? null : Long.valueOf(toBoundedLong(opt, 0L, 253402300799999L));
        Object opt2 = jSONObject.opt(StringDecoder.decode(new byte[]{}, new byte[]{}));
        Long valueOf2 = (opt2 == null || opt2 == JSONObject.NULL) ? null : Long.valueOf(toBoundedLong(opt2, 0L, 253402300799999L));
        return new Item(boundedLong, string, boundedLong2, boundedLong3, arrayList, valueOf, valueOf2);
    }

    public static JSONObject parseResponse(String str) throws IOException {
        if (str != null) {
            // Empty text and text over 524288 characters fail before any parsing.
            if (!str.isEmpty() && str.length() <= 524288) {
                try {
                    JSONObject jSONObject = new JSONObject(str);
                    int boundedLong = (int) toBoundedLong(jSONObject.get(StringDecoder.decode(new byte[]{}, new byte[]{})), (long) Integer.MIN_VALUE, Integer.MAX_VALUE);
                    if (boundedLong == 0) {
                        return jSONObject;
                    }
                    // ApiException is an IOException, not a JSONException, so it escapes the catch
                    // below and callers keep the status code.
                    throw new ApiException(boundedLong);
                } catch (JSONException unused) {
                    throw new IOException(StringDecoder.decode(new byte[]{}, new byte[]{}));
                }
            } else {
                throw new IOException(StringDecoder.decode(new byte[]{}, new byte[]{}));
            }
        } else {
            throw new IOException(StringDecoder.decode(new byte[]{}, new byte[]{}));
        }
    }

    public static String toNonBlankString(Object obj) throws IOException {
        if (obj instanceof String) {
            String str = (String) obj;
            // A value of only spaces fails; the untrimmed string is what is returned.
            if (!str.trim().isEmpty()) {
                return str;
            }
        }
        throw new IOException(StringDecoder.decode(new byte[]{}, new byte[]{}));
    }

    public static long toBoundedLong(Object obj, long j, long j2) throws IOException {
        if (obj instanceof Number) {
            try {
                // Parsing the text as BigDecimal makes 5.0 give 5, while 5.5 or a value beyond
                // long range throws ArithmeticException instead of truncating.
                long longValueExact = new BigDecimal(obj.toString()).longValueExact();
                if (longValueExact >= j && longValueExact <= j2) {
                    return longValueExact;
                }
                // Out-of-range values share the ArithmeticException path, so 0 against a minimum
                // of 1 ends in the same IOException as 5.5.
                throw new ArithmeticException();
            } catch (NumberFormatException | ArithmeticException unused) {
                throw new IOException(StringDecoder.decode(new byte[]{}, new byte[]{}));
            }
        } else {
            // Anything not a Number fails, including a numeric string such as "7".
            throw new IOException(StringDecoder.decode(new byte[]{}, new byte[]{}));
        }
    }
}
