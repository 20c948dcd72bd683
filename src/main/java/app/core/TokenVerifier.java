/*
 * Validates a token string and its claim values, and turns every rejected input into a
 * TokenException with code -1 built by tokenError. verifyToken splits the token into three
 * segments that must each match segmentPattern. It decodes the first two segments as Base64url
 * JSON and requires the third to decode to 64 bytes. buildClaims checks the id, the token and both
 * timestamps before packing them into a Claims holder. The require methods check values of unknown
 * type one field at a time and append the field name to each message.
 */
package app.core;

import java.nio.charset.StandardCharsets;
import java.util.Base64;
import java.util.regex.Pattern;

import org.json.JSONException;
import org.json.JSONObject;

public final class TokenVerifier {
public static final Pattern idPattern = Pattern.compile(StringDecoder.decode(new byte[] {}, new byte[] {}));

public static final Pattern numberPattern = Pattern.compile(StringDecoder.decode(new byte[] {}, new byte[] {}));

public static final Pattern segmentPattern = Pattern.compile(StringDecoder.decode(new byte[] {}, new byte[] {}));

public static void requireNonBlank(String value, String message) {
// Rejects null, whitespace-only text and text longer than 8192 characters; the length is measured
// before trimming.
if (value == null || value.trim().isEmpty() || value.length() > 8192) {
throw tokenError(StringDecoder.decode(new byte[] {}, new byte[] {}).concat(message));
}
}

public static byte[] decodeBase64Url(String value) {
try {
// The IllegalArgumentException from a malformed input is replaced, so callers only ever see
// TokenException.
return Base64.getUrlDecoder().decode(value);
} catch (IllegalArgumentException e) {
throw tokenError(StringDecoder.decode(new byte[] {}, new byte[] {}));
}
}

public static Claims buildClaims(long issuedAt, long expiresAt, String tokenId, String secret) {
// The checks run in this order, so an invalid id is reported before a bad token or timestamp.
checkId(tokenId, StringDecoder.decode(new byte[] {}, new byte[] {}));
verifyToken(secret);
checkPositive(issuedAt, StringDecoder.decode(new byte[] {}, new byte[] {}));
checkPositive(expiresAt, StringDecoder.decode(new byte[] {}, new byte[] {}));
return new Claims(tokenId, issuedAt, expiresAt);
}

public static JSONObject parseJson(String json) {
// The 524288-character cap is checked before any parsing starts.
if (json == null || json.isEmpty() || json.length() > 524288) {
throw tokenError(StringDecoder.decode(new byte[] {}, new byte[] {}));
}

try {
return new JSONObject(json);
} catch (JSONException e) {
throw tokenError(StringDecoder.decode(new byte[] {}, new byte[] {}));
}
}

public static TokenException tokenError(String message) {
return new TokenException(-1, message);
}

public static void checkId(String value, String fieldName) {
// Null and strings over 128 characters fail before the pattern runs; matches() requires the whole
// string to fit idPattern.
if (value == null || value.length() > 128 || !idPattern.matcher(value).matches()) {
throw tokenError(StringDecoder.decode(new byte[] {}, new byte[] {}).concat(fieldName));
}
}

public static void checkPositive(long value, String fieldName) {
// Zero counts as invalid, so the smallest accepted value is 1.
if (value <= 0) {
throw tokenError(StringDecoder.decode(new byte[] {}, new byte[] {}).concat(fieldName));
}
}

public static String requireString(String fieldName, Object value) {
if (!(value instanceof String)) {
throw tokenError(StringDecoder.decode(new byte[] {}, new byte[] {}).concat(fieldName));
}
String stringValue = (String) value;
// A string field is also held to the id rules, including the 128-character limit.
checkId(stringValue, fieldName);
return stringValue;
}

public static long requireLong(String fieldName, Object value) {
if (!(value instanceof Number)) {
throw tokenError(StringDecoder.decode(new byte[] {}, new byte[] {}).concat(fieldName));
}
Number number = (Number) value;
long longValue = number.longValue();
// Comparing the double with the long rejects fractions: 3.5 gives longValue 3, and 3.0 != 3.5, so
// it fails, while 3.0 passes.
if (number.doubleValue() != longValue || longValue <= 0L) {
throw tokenError(StringDecoder.decode(new byte[] {}, new byte[] {}).concat(fieldName));
}
return longValue;
}

public static long requireTimestamp(String fieldName, Object value) {
if (value instanceof Number) {
return requireLong(fieldName, value);
}
if (!(value instanceof String)) {
throw tokenError(StringDecoder.decode(new byte[] {}, new byte[] {}).concat(fieldName));
}
// The text is trimmed before the 64-character limit is checked.
String text = ((String) value).trim();
if (text.isEmpty() || text.length() > 64) {
throw tokenError(StringDecoder.decode(new byte[] {}, new byte[] {}).concat(fieldName));
}
try {
java.time.LocalDateTime parsed =
java.time.LocalDateTime.parse(text, java.time.format.DateTimeFormatter.ISO_LOCAL_DATE_TIME);
// The text carries no zone, so it is read as UTC; one second after the epoch gives 1000, while the
// epoch itself gives 0 and is rejected.
long epochMillis = parsed.toInstant(java.time.ZoneOffset.UTC).toEpochMilli();
if (epochMillis <= 0) {
throw tokenError(StringDecoder.decode(new byte[] {}, new byte[] {}).concat(fieldName));
}
return epochMillis;
} catch (java.time.DateTimeException | ArithmeticException e) {
throw tokenError(StringDecoder.decode(new byte[] {}, new byte[] {}).concat(fieldName));
}

}

// Checks the token's three-part structure, header and signature length; returns the token unchanged
public static String verifyToken(Object value) {
if (value instanceof String) {
String token = (String) value;
// The TokenExceptions thrown by requireNonBlank and decodeBase64Url are RuntimeExceptions, so they
// are caught below and replaced by the single generic error.
try {
requireNonBlank(token, StringDecoder.decode(new byte[] {}, new byte[] {}));
// A limit of -1 keeps trailing empty strings, so they count toward the three-segment check.
String[] segments = token.split(StringDecoder.decode(new byte[] {}, new byte[] {}), -1);
if (segments.length == 3
&& segmentPattern.matcher(segments[0]).matches()
&& segmentPattern.matcher(segments[1]).matches()
&& segmentPattern.matcher(segments[2]).matches()) {
JSONObject header = new JSONObject(new String(
decodeBase64Url(segments[0]),
StandardCharsets.UTF_8
));
if (StringDecoder.decode(new byte[] {}, new byte[] {}).equals(header.optString(StringDecoder.decode(new byte[] {}, new byte[] {})))
&& !header.has(StringDecoder.decode(new byte[] {}, new byte[] {}))) {
// The payload only has to be valid JSON
new JSONObject(new String(
decodeBase64Url(segments[1]),
StandardCharsets.UTF_8
));
if (decodeBase64Url(segments[2]).length == 64) {
return token;
}
}
}
} catch (RuntimeException | JSONException e) {
// Any parse failure ends in the generic rejection below
}
}
// This line is reached for non-string values and for every failed check, so all of those
// rejections share one message.
throw tokenError(StringDecoder.decode(new byte[] {}, new byte[] {}));
}

/**
 * The constructor validates nothing; buildClaims is the path that checks the values first.
 */
public static final class Claims {
public final String tokenId;
public final long expiresAt;
public final long issuedAt;

public Claims(String tokenId, long issuedAt, long expiresAt) {
this.tokenId = tokenId;
this.issuedAt = issuedAt;
this.expiresAt = expiresAt;
}
}

/**
 * Because this extends IllegalArgumentException, handlers for that type also catch token errors.
 */
public static final class TokenException extends IllegalArgumentException {
public final int code;

public TokenException(int code, String message) {
super(message);
this.code = code;
}
}
}
