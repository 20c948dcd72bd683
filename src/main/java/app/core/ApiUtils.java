/*
 * Validates and converts the JSON that passes between this client and a remote service. It builds
 * outgoing bodies from an action name or a PageRequest, and it turns response text into a
 * SessionInfo. Responses pass through parse, then parseResult, then parseObject for size and
 * syntax, then checkErrorResponse for the server status, then the typed field readers and the
 * sub-parsers parseItems, parseEntries and parseAmount. Input rejections surface as
 * ValidationException: code -1 for local checks, the server's status for reported errors. Field
 * names and messages are produced by StringDecoder.decode at each use, and both patterns are
 * compiled once when the class loads.
 */
package app.core;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.regex.Pattern;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public final class ApiUtils {
    /**
     * Because this extends IllegalArgumentException, the multi-catch blocks below also catch it,
     * which is why they test for it and rethrow it unchanged.
     */
    public static final class ValidationException extends IllegalArgumentException {
        public final int code;

        public ValidationException(int code, String message) {
            super(message);
            this.code = code;
        }
    }

    /**
     * checkKey uses keyPattern, and tagPattern is shared by request tags and warning-entry
     * messages; matches() requires the whole string to fit.
     */
    public static final Pattern keyPattern = Pattern.compile(StringDecoder.decode(new byte[]{}, new byte[]{}));
    public static final Pattern tagPattern = Pattern.compile(StringDecoder.decode(new byte[]{}, new byte[]{}));

    public static String toEnvelope(String action) {
        // Only three decoded action names are accepted; a null action fails all three equals calls
        // and is rejected.
        if (!StringDecoder.decode(new byte[]{}, new byte[]{}).equals(action) && !StringDecoder.decode(new byte[]{}, new byte[]{}).equals(action) && !StringDecoder.decode(new byte[]{}, new byte[]{}).equals(action)) {
            throw newError(StringDecoder.decode(new byte[]{}, new byte[]{}));
        }

        try {
            return new JSONObject()
                    .put(StringDecoder.decode(new byte[]{}, new byte[]{}), action)
                    .put(StringDecoder.decode(new byte[]{}, new byte[]{}), new JSONObject())
                    .toString();
        } catch (JSONException e) {
            // Wrapped as an unchecked state error, so a JSON-building failure is never confused
            // with a validation failure.
            throw new IllegalStateException(e);
        }
    }

    /**
     * Checks run in a fixed order (key, tag, title, payload, amount), and the first failure aborts
     * with its own message.
     */
    public static String serializeRequest(PageRequest request) {
        checkKey(request.key);

        String tag = request.tag;
        // An empty tag skips the pattern check; it is later put as null, which org.json treats as
        // removing the key, so the field is omitted.
        if (!tag.isEmpty() && !tagPattern.matcher(tag).matches()) {
            throw newError(StringDecoder.decode(new byte[]{}, new byte[]{}));
        }

        String title = request.title;
        // Blankness is judged after trimming, but the untrimmed title is sent, so "  a  " passes
        // with its spaces; the limit is 255 UTF-16 chars.
        if (title == null || title.trim().isEmpty() || title.length() > 255) {
            throw newError(StringDecoder.decode(new byte[]{}, new byte[]{}));
        }

        String clientJson = request.payload;
        // Oversized payloads are rejected before parsing, which bounds the parser's work at 16384
        // chars.
        if (clientJson == null || clientJson.length() > 16384) {
            throw newError(StringDecoder.decode(new byte[]{}, new byte[]{}));
        }

        JSONObject clientObject;
        try {
            // Text that is not a JSON object, such as "[1]" or "x", throws JSONException and
            // reaches the generic message below.
            clientObject = new JSONObject(clientJson);
            // Every entry must be a non-blank key with a string value of bounded length.
            for (Iterator<String> iterator = clientObject.keys(); iterator.hasNext(); ) {
                String field = iterator.next();
                if (field == null || field.trim().isEmpty() || field.length() > 64) {
                    throw newError(StringDecoder.decode(new byte[]{}, new byte[]{}));
                }
                Object value = clientObject.get(field);
                // JSON null, numbers, booleans and nested structures all fail the String check; a
                // value may be at most 4096 chars.
                if (!(value instanceof String) || ((String) value).length() > 4096) {
                    throw newError(StringDecoder.decode(new byte[]{}, new byte[]{}));
                }
            }
        } catch (JSONException | IllegalArgumentException e) {
            // The entry checks above throw inside this try, so their specific messages are kept
            // instead of being replaced by the generic one.
            if (e instanceof ValidationException) {
                throw (ValidationException) e;
            }
            throw newError(StringDecoder.decode(new byte[]{}, new byte[]{}));
        }

        try {
            long amount = request.amount;
            // Accepts 1 to 1,000,000,000 inclusive. This newError is not caught here because the
            // catch below takes only JSONException.
            if (amount <= 0L || amount > 1_000_000_000L) {
                throw newError(StringDecoder.decode(new byte[]{}, new byte[]{}));
            }
            // The body embeds the parsed and checked clientObject, not the raw payload string, so
            // the client fields are re-serialized.
            return new JSONObject()
                    .put(StringDecoder.decode(new byte[]{}, new byte[]{}), amount)
                    .put(StringDecoder.decode(new byte[]{}, new byte[]{}), tag.isEmpty() ? null : tag)
                    .put(StringDecoder.decode(new byte[]{}, new byte[]{}), clientObject)
                    .put(StringDecoder.decode(new byte[]{}, new byte[]{}), title)
                    .toString();
        } catch (JSONException e) {
            throw new IllegalStateException(StringDecoder.decode(new byte[]{}, new byte[]{}), e);
        }
    }

    public static SessionInfo parse(String response) {
        // The action string is used only in error messages from parseObject and parseResult.
        return parseResult(response, StringDecoder.decode(new byte[]{}, new byte[]{}));
    }

    public static SessionInfo parseResult(String response, String action) {
        JSONObject envelope = parseObject(response, action);
        // The status is checked before any session field is read, so a server error surfaces with
        // its status code instead of as a missing-field error.
        checkErrorResponse(envelope);

        try {
            JSONObject session = envelope.getJSONObject(StringDecoder.decode(new byte[]{}, new byte[]{}));
            long startedAt = getPositiveLong(StringDecoder.decode(new byte[]{}, new byte[]{}), session);
            long updatedAt = getPositiveLong(StringDecoder.decode(new byte[]{}, new byte[]{}), session);
            String expiresAtText = StringDecoder.decode(new byte[]{}, new byte[]{});
            // An absent or null expiry becomes 0, so 0 means none; an explicit 0 in the JSON is
            // still rejected by getPositiveLong.
            long expiresAt = session.has(expiresAtText) && !session.isNull(expiresAtText)
                    ? getPositiveLong(expiresAtText, session)
                    : 0L;
            int totalSeconds = getNonNegativeInt(StringDecoder.decode(new byte[]{}, new byte[]{}), session);
            int warnLevel = getNonNegativeInt(StringDecoder.decode(new byte[]{}, new byte[]{}), session);
            String subscription = parseType(StringDecoder.decode(new byte[]{}, new byte[]{}), session);
            String thumbnailUrl = optBoundedString(session, StringDecoder.decode(new byte[]{}, new byte[]{}), 64);
            String preview = optBoundedString(session, StringDecoder.decode(new byte[]{}, new byte[]{}), 16_384);
            String status = parseChoice(StringDecoder.decode(new byte[]{}, new byte[]{}), session);
            String key = StringDecoder.decode(new byte[]{}, new byte[]{});
            // Read through the optional reader, but a null result, meaning absent or JSON null, is
            // turned into an error that names the key.
            String code = optIdentifier(key, session);
            if (code == null) {
                throw newError(StringDecoder.decode(new byte[]{}, new byte[]{}).concat(key));
            }
            String sku = optIdentifier(StringDecoder.decode(new byte[]{}, new byte[]{}), session);
            // optJSONArray yields null both when the key is missing and when the value is not an
            // array, and either case is rejected.
            JSONArray itemArray = session.optJSONArray(StringDecoder.decode(new byte[]{}, new byte[]{}));
            if (itemArray == null) {
                throw newError(StringDecoder.decode(new byte[]{}, new byte[]{}));
            }
            // The entries array and the amount object are optional: parseEntries maps null to an
            // empty list, and parseAmount returns null.
            return new SessionInfo(startedAt, updatedAt, expiresAt, totalSeconds, warnLevel, subscription, thumbnailUrl, preview, status, code, sku, parseItems(itemArray), parseEntries(session.optJSONArray(StringDecoder.decode(new byte[]{}, new byte[]{}))), parseAmount(session));
        } catch (JSONException | IllegalArgumentException e) {
            // Validation errors pass through; any other parse failure is reported with the action.
            if (e instanceof ValidationException) {
                throw (ValidationException) e;
            }
            // The replacement message includes the action. The original exception is not attached
            // as a cause.
            StringBuilder payload = new StringBuilder();
            StringDecoder.appendDecodedLine(new byte[]{}, new byte[]{}, payload, action);
            throw newError(payload.append(StringDecoder.decode(new byte[]{}, new byte[]{})).toString());
        }
    }

    public static JSONObject parseObject(String response, String action) {
        // Null, empty or over 524,288-char responses are rejected before parsing. The message
        // appends the action so callers can tell which request failed.
        if (response == null || response.length() == 0 || response.length() > 524_288) {
            throw newError(StringDecoder.decode(new byte[]{}, new byte[]{}).concat(action));
        }

        try {
            // The top level must be an object; an array or scalar throws JSONException and gets
            // the same action-tagged message.
            return new JSONObject(response);
        } catch (JSONException e) {
            throw newError(StringDecoder.decode(new byte[]{}, new byte[]{}).concat(action));
        }
    }

    /**
     * Returns null when the nested object is absent or null; once present, every field in it is
     * required.
     */
    public static SessionInfo.ServerSettings parseAmount(JSONObject session) throws JSONException {
        if (!session.has(StringDecoder.decode(new byte[]{}, new byte[]{})) || session.isNull(StringDecoder.decode(new byte[]{}, new byte[]{}))) {
            return null;
        }

        JSONObject object = session.getJSONObject(StringDecoder.decode(new byte[]{}, new byte[]{}));
        String id = getBoundedString(object, StringDecoder.decode(new byte[]{}, new byte[]{}), 32);
        // The id must be a JSON string of at most 32 chars that matches a decoded pattern and
        // parses as a BigDecimal with positive sign. A NumberFormatException from BigDecimal is an
        // IllegalArgumentException, so parseResult reports it with its generic message.
        if (!(object.get(StringDecoder.decode(new byte[]{}, new byte[]{})) instanceof String) || !id.matches(StringDecoder.decode(new byte[]{}, new byte[]{})) || new BigDecimal(id).signum() <= 0) {
            throw newError(StringDecoder.decode(new byte[]{}, new byte[]{}));
        }

        String memo = getBoundedString(object, StringDecoder.decode(new byte[]{}, new byte[]{}), 256);
        if (!memo.matches(StringDecoder.decode(new byte[]{}, new byte[]{}))) {
            throw newError(StringDecoder.decode(new byte[]{}, new byte[]{}));
        }
        Object subtractValue = object.get(StringDecoder.decode(new byte[]{}, new byte[]{}));
        // Only a JSON boolean is accepted; a string such as "true" is rejected.
        if (!(subtractValue instanceof Boolean)) {
            throw newError(StringDecoder.decode(new byte[]{}, new byte[]{}));
        }
        // Locale.ROOT keeps lowercasing independent of the default locale, so, for example, a
        // Turkish locale does not change how "I" maps.
        String requestMethod = getBoundedString(object, StringDecoder.decode(new byte[]{}, new byte[]{}), 32).toLowerCase(Locale.ROOT);
        if (!Arrays.asList(new String[]{}).contains(requestMethod)) {
            throw newError(StringDecoder.decode(new byte[]{}, new byte[]{}));
        }

        // These remaining fields are read only while building the result, with limits of 128, 16,
        // 64 and 16 chars plus a positive long, so their failures appear after the earlier checks
        // pass.
        return new SessionInfo.ServerSettings(getBoundedString(object, StringDecoder.decode(new byte[]{}, new byte[]{}), 128), id, getBoundedString(object, StringDecoder.decode(new byte[]{}, new byte[]{}), 16), getBoundedString(object, StringDecoder.decode(new byte[]{}, new byte[]{}), 64), getBoundedString(object, StringDecoder.decode(new byte[]{}, new byte[]{}), 16), memo, getPositiveLong(StringDecoder.decode(new byte[]{}, new byte[]{}), object), requestMethod, (Boolean) subtractValue);
    }

    /**
     * The array is capped at 1024 elements. Each element must be an object whose label is one of
     * seven decoded values, and the result list cannot be modified.
     */
    public static List<SessionInfo.Tag> parseItems(JSONArray array) throws JSONException {
        if (array.length() > 1024) {
            throw newError(StringDecoder.decode(new byte[]{}, new byte[]{}));
        }
        ArrayList<SessionInfo.Tag> results = new ArrayList<>(array.length());
        for (int i = 0; i < array.length(); i++) {
            // optJSONObject returns null for non-object elements, including JSON null, which gives
            // an explicit error here.
            JSONObject link = array.optJSONObject(i);
            if (link == null) {
                throw newError(StringDecoder.decode(new byte[]{}, new byte[]{}));
            }

            String labelKey = StringDecoder.decode(new byte[]{}, new byte[]{});
            String label = getBoundedString(link, labelKey, 32);
            if (!StringDecoder.decode(new byte[]{}, new byte[]{}).equals(label) && !StringDecoder.decode(new byte[]{}, new byte[]{}).equals(label) && !StringDecoder.decode(new byte[]{}, new byte[]{}).equals(label) && !StringDecoder.decode(new byte[]{}, new byte[]{}).equals(label) && !StringDecoder.decode(new byte[]{}, new byte[]{}).equals(label) && !StringDecoder.decode(new byte[]{}, new byte[]{}).equals(label) && !StringDecoder.decode(new byte[]{}, new byte[]{}).equals(label)) {
                // The message names the label key, not the rejected value.
                throw newError(StringDecoder.decode(new byte[]{}, new byte[]{}).concat(labelKey));
            }
            // Only validated; the values are not kept.
            optIdentifier(StringDecoder.decode(new byte[]{}, new byte[]{}), link);
            optIdentifier(StringDecoder.decode(new byte[]{}, new byte[]{}), link);
            results.add(new SessionInfo.Tag(label));
        }
        return Collections.unmodifiableList(results);
    }

    /**
     * A null array yields an empty list; more than 64 entries are rejected. Unlike parseItems, the
     * list returned for a non-null array is a plain ArrayList.
     */
    public static List<SessionInfo.Link> parseEntries(JSONArray warnings) throws JSONException {
        if (warnings == null) {
            return Collections.emptyList();
        }
        if (warnings.length() > 64) {
            throw newError(StringDecoder.decode(new byte[]{}, new byte[]{}));
        }

        ArrayList<SessionInfo.Link> entries = new ArrayList<>();
        for (int i = 0; i < warnings.length(); i++) {
            // getJSONObject throws JSONException for a non-object element, which parseResult turns
            // into its generic action message.
            JSONObject entry = warnings.getJSONObject(i);
            String message = getBoundedString(entry, StringDecoder.decode(new byte[]{}, new byte[]{}), 32);
            // The message is first bounded to 32 non-blank chars, then held to the same pattern as
            // request tags.
            if (!tagPattern.matcher(message).matches()) {
                throw newError(StringDecoder.decode(new byte[]{}, new byte[]{}));
            }
            String createdAt = getBoundedString(entry, StringDecoder.decode(new byte[]{}, new byte[]{}), 128);
            entries.add(new SessionInfo.Link(message, createdAt));
        }
        return entries;
    }

    /**
     * Returns the value only if it equals one of four decoded choices exactly, case-sensitively;
     * the error names the key.
     */
    public static String parseChoice(String key, JSONObject object) throws JSONException {
        String value = getBoundedString(object, key, 32);
        if (!StringDecoder.decode(new byte[]{}, new byte[]{}).equals(value) && !StringDecoder.decode(new byte[]{}, new byte[]{}).equals(value) && !StringDecoder.decode(new byte[]{}, new byte[]{}).equals(value) && !StringDecoder.decode(new byte[]{}, new byte[]{}).equals(value)) {
            throw newError(StringDecoder.decode(new byte[]{}, new byte[]{}).concat(key));
        }
        return value;
    }

    /**
     * Same shape as parseChoice with a different set of four allowed values; parseResult uses it
     * for the subscription field.
     */
    public static String parseType(String key, JSONObject object) throws JSONException {
        String value = getBoundedString(object, key, 32);
        if (!StringDecoder.decode(new byte[]{}, new byte[]{}).equals(value) && !StringDecoder.decode(new byte[]{}, new byte[]{}).equals(value) && !StringDecoder.decode(new byte[]{}, new byte[]{}).equals(value) && !StringDecoder.decode(new byte[]{}, new byte[]{}).equals(value)) {
            throw newError(StringDecoder.decode(new byte[]{}, new byte[]{}).concat(key));
        }
        return value;
    }

    /**
     * Zero and negatives are rejected; for example, 42 returns "42".
     */
    public static String toPositiveString(long value) {
        if (value <= 0) {
            throw newError(StringDecoder.decode(new byte[]{}, new byte[]{}));
        }
        return Long.toString(value);
    }

    /**
     * Returns null when the key is absent or JSON null; any other non-number, non-string value,
     * such as a boolean or object, is rejected.
     */
    public static String optIdentifier(String key, JSONObject parent) throws JSONException {
        if (!parent.has(key) || parent.isNull(key)) {
            return null;
        }

        // Accepts either a positive whole number or a non-blank string.
        Object value = parent.get(key);
        if (value instanceof Number) {
            Number number = (Number) value;
            long asLong = number.longValue();
            // Whole numbers only: 12.0 yields "12", while 12.5 fails because 12.5 differs from its
            // long value 12. Zero and negatives fail too.
            if (number.doubleValue() != asLong || asLong <= 0) {
                throw newError(StringDecoder.decode(new byte[]{}, new byte[]{}).concat(key));
            }
            return Long.toString(asLong);
        }
        if (value instanceof String) {
            // Strings are trimmed before checking and returning, so " ab " yields "ab", and the
            // 128-char limit applies to the trimmed text.
            String text = ((String) value).trim();
            if (text.isEmpty() || text.length() > 128) {
                throw newError(StringDecoder.decode(new byte[]{}, new byte[]{}).concat(key));
            }
            return text;
        }
        throw newError(StringDecoder.decode(new byte[]{}, new byte[]{}).concat(key));
    }

    /**
     * Optional string: absent, JSON null and "" all return null. A non-string throws.
     * Whitespace-only text is returned as is, unlike getBoundedString.
     */
    public static String optBoundedString(JSONObject object, String key, int maxLength) throws JSONException {
        if (!object.has(key) || object.isNull(key)) {
            return null;
        }

        Object value = object.get(key);
        if (!(value instanceof String)) {
            throw newError(StringDecoder.decode(new byte[]{}, new byte[]{}).concat(key));
        }

        String text = (String) value;
        if (text.length() > maxLength) {
            throw newError(StringDecoder.decode(new byte[]{}, new byte[]{}).concat(key));
        }

        return text.isEmpty() ? null : text;
    }

    /**
     * Required string: a missing key makes object.get throw JSONException, and JSON null is not a
     * String, so both fail.
     */
    public static String getBoundedString(JSONObject object, String key, int maxLength) throws JSONException {
        Object value = object.get(key);
        if (!(value instanceof String)) {
            throw newError(StringDecoder.decode(new byte[]{}, new byte[]{}).concat(key));
        }

        String text = (String) value;
        // This also rejects blank text, and its message does not name the key.
        checkTextLength(maxLength, text);
        return text;
    }

    public static int getNonNegativeInt(String key, JSONObject object) throws JSONException {
        Object value = object.get(key);
        if (!(value instanceof Number)) {
            throw newError(StringDecoder.decode(new byte[]{}, new byte[]{}).concat(key));
        }

        Number number = (Number) value;
        int result = number.intValue();
        // intValue truncates or wraps, so comparing with doubleValue catches both cases: 3.7 gives
        // 3 and is rejected, and 3,000,000,000 wraps to a negative int and is rejected.
        if (number.doubleValue() != result || result < 0) {
            throw newError(StringDecoder.decode(new byte[]{}, new byte[]{}).concat(key));
        }
        return result;
    }

    public static long getPositiveLong(String key, JSONObject object) throws JSONException {
        Object value = object.get(key);
        if (!(value instanceof Number)) {
            throw newError(StringDecoder.decode(new byte[]{}, new byte[]{}).concat(key));
        }

        Number number = (Number) value;
        long result = number.longValue();
        // Same test as for ints at long width, and 0 fails as well; for example, 5.0 gives 5,
        // while 5.5 is rejected.
        if (number.doubleValue() != result || result <= 0) {
            throw newError(StringDecoder.decode(new byte[]{}, new byte[]{}).concat(key));
        }
        return result;
    }

    public static void checkKey(String key) {
        // Null is tested first because Pattern.matcher would throw on a null input.
        if (key == null || !keyPattern.matcher(key).matches()) {
            throw newError(StringDecoder.decode(new byte[]{}, new byte[]{}));
        }
    }

    public static void checkTextLength(int limit, String value) {
        // The limit counts UTF-16 chars; null, whitespace-only and overlong values all get the
        // same message.
        if (value == null || value.trim().isEmpty() || value.length() > limit) {
            throw newError(StringDecoder.decode(new byte[]{}, new byte[]{}));
        }
    }

    public static void checkErrorResponse(JSONObject object) {
        try {
            // A non-zero status is turned into an exception carrying that status.
            int statusCode = object.getInt(StringDecoder.decode(new byte[]{}, new byte[]{}));
            if (statusCode != 0) {
                String message = object.optString(StringDecoder.decode(new byte[]{}, new byte[]{}), StringDecoder.decode(new byte[]{}, new byte[]{}));
                if (message.isEmpty()) {
                    message = StringDecoder.decode(new byte[]{}, new byte[]{});
                } else {
                    // An overlong or blank server message throws a code -1 error here, replacing
                    // the server status; it escapes the catch because it is not a JSONException.
                    checkTextLength(4096, message);
                }
                // Carries the server's status code, so callers can tell server errors from local
                // checks, which use -1.
                throw new ValidationException(statusCode, message);
            }
        } catch (JSONException e) {
            throw newError(StringDecoder.decode(new byte[]{}, new byte[]{}));
        }
    }

    /**
     * This returns the exception rather than throwing it, so every caller writes "throw
     * newError(...)"; the code is always -1.
     */
    public static ValidationException newError(String message) {
        return new ValidationException(-1, message);
    }
}
