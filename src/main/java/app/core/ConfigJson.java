/*
 * Turns a SessionConfig into a JSON string and reads one back from a JSONObject, checking every
 * field strictly. Key names and error text come from StringDecoder.decode. fromJson reads fields
 * one by one through typed getters, each of which throws on a missing key or a wrong JSON type.
 * Any JSONException or RuntimeException raised along the way is wrapped in one
 * IllegalArgumentException, including errors from enum valueOf, date parsing and zone lookup.
 */
package app.core;

import java.time.LocalDate;
import java.time.ZoneId;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public final class ConfigJson {

    // Longueur maximale du JSON (> 65536 caractères => rejet)
    private static final int MAX_CONFIG_BYTES = 65536;

    // Bornes supérieures des valeurs numériques optionnelles
    private static final long MAX_A = Long.MAX_VALUE;
    private static final int MAX_B = Integer.MAX_VALUE;
    private static final long MAX_C = 9_223_372_036_854_775L;

    /**
     * Any JSONException from put is rethrown as an IllegalArgumentException.
     */
    public static String toJson(SessionConfig config) {
        try {
            JSONObject root = new JSONObject();
            root.put(StringDecoder.decode(new byte[]{}, new byte[]{}), config.version);
            root.put(StringDecoder.decode(new byte[]{}, new byte[]{}), config.type.name());
            root.put(StringDecoder.decode(new byte[]{}, new byte[]{}), config.offset);
            root.put(StringDecoder.decode(new byte[]{}, new byte[]{}), config.date);
            root.put(StringDecoder.decode(new byte[]{}, new byte[]{}), config.zoneId);
            // Null fields are written as JSONObject.NULL rather than left out, because fromJson
            // needs those keys to be present.
            root.put(StringDecoder.decode(new byte[]{}, new byte[]{}), config.deadline == null ? JSONObject.NULL : config.deadline);
            root.put(StringDecoder.decode(new byte[]{}, new byte[]{}), config.limit == null ? JSONObject.NULL : config.limit);
            root.put(StringDecoder.decode(new byte[]{}, new byte[]{}), config.enabled);
            root.put(StringDecoder.decode(new byte[]{}, new byte[]{}), config.supported);
            root.put(StringDecoder.decode(new byte[]{}, new byte[]{}), config.blocked);
            root.put(StringDecoder.decode(new byte[]{}, new byte[]{}), config.remainingSeconds == null ? JSONObject.NULL : config.remainingSeconds);
            JSONObject modes = new JSONObject();
            for (Map.Entry<String, SessionConfig.ConfigMode> e : config.modes.entrySet()) {
                // Each mode is stored by enum name under its own key so valueOf can read it back;
                // fromJson accepts at most 128 entries.
                modes.put(e.getKey(), e.getValue().name());
            }
            root.put(StringDecoder.decode(new byte[]{}, new byte[]{}), modes);
            return root.toString();
        } catch (JSONException e) {
            throw new IllegalArgumentException(StringDecoder.decode(new byte[]{}, new byte[]{}), e);
        }
    }

    public static SessionConfig fromJson(JSONObject root) {
        try {
            // taille max avant toute lecture
            if (root == null || root.toString().length() > MAX_CONFIG_BYTES) {
                // root.toString() rebuilds the whole JSON just to measure it, and its length
                // counts chars rather than bytes.
                throw newInvalidException();
            }

            long version = getLong(StringDecoder.decode(new byte[]{}, new byte[]{}), root);
            // Only version 1 is accepted, which also makes the later int cast exact.
            if (version != 1L) {
                throw newInvalidException();
            }

            // valueOf throws IllegalArgumentException for an unknown name, and the catch below
            // wraps it again.
            SessionConfig.ConfigType type = SessionConfig.ConfigType.valueOf(getNonEmptyString(StringDecoder.decode(new byte[]{}, new byte[]{}), root));

            long ttl = getLong(StringDecoder.decode(new byte[]{}, new byte[]{}), root);
            // Zero and negative values are rejected.
            if (ttl <= 0) {
                throw newInvalidException();
            }

            String date = getNonEmptyString(StringDecoder.decode(new byte[]{}, new byte[]{}), root);
            // The pattern check runs first. LocalDate.parse then throws for impossible dates, and
            // comparing its toString with the input rejects any text that parses but does not
            // print back the same.
            if (!date.matches(StringDecoder.decode(new byte[]{}, new byte[]{})) || !LocalDate.parse(date).toString().equals(date)) {
                throw newInvalidException();
            }

            String zone = getNonEmptyString(StringDecoder.decode(new byte[]{}, new byte[]{}), root);
            // Called only for its check: ZoneId.of throws for an unknown or malformed zone, and
            // its result is dropped.
            ZoneId.of(zone);

            Long a = getOptionalLong(root, StringDecoder.decode(new byte[]{}, new byte[]{}), MAX_A);
            // Capping b at Integer.MAX_VALUE keeps the intValue conversion below exact.
            Long b = getOptionalLong(root, StringDecoder.decode(new byte[]{}, new byte[]{}), (long) MAX_B);
            Long c = getOptionalLong(root, StringDecoder.decode(new byte[]{}, new byte[]{}), MAX_C);

            Map<String, SessionConfig.ConfigMode> modes = new LinkedHashMap<>();
            if (root.has(StringDecoder.decode(new byte[]{}, new byte[]{}))) {
                JSONObject m = root.getJSONObject(StringDecoder.decode(new byte[]{}, new byte[]{}));
                // limite le nombre d'entrées de modes
                if (m.length() > 128) {
                    throw newInvalidException();
                }
                Iterator<String> it = m.keys();
                while (it.hasNext()) {
                    String k = it.next();
                    // validation stricte des clés
                    if (!k.matches(StringDecoder.decode(new byte[]{}, new byte[]{}))) {
                        throw newInvalidException();
                    }
                    // The value must be a non-empty string naming a ConfigMode; the key was
                    // already checked against the pattern above.
                    SessionConfig.ConfigMode mode = SessionConfig.ConfigMode.valueOf(getNonEmptyString(k, m));
                    modes.put(k, mode);
                }
            }

            boolean allowReplay = getBoolean(StringDecoder.decode(new byte[]{}, new byte[]{}), root);
            boolean allowOffline = getBoolean(StringDecoder.decode(new byte[]{}, new byte[]{}), root);

            boolean allowSync = getBoolean(StringDecoder.decode(new byte[]{}, new byte[]{}), root);

            // Arguments are positional, so c goes after the three booleans and b is narrowed to
            // Integer.
            return new SessionConfig(
                    (int) version,
                    type,
                    ttl,
                    date,
                    zone,
                    a,
                    b == null ? null : b.intValue(),
                    allowReplay,
                    allowOffline,
                    allowSync,
                    c,
                    modes
            );
        } catch (JSONException | RuntimeException e) {
            throw new IllegalArgumentException(StringDecoder.decode(new byte[]{}, new byte[]{}), e);
        }
    }

    /**
     * JSONObject.get throws JSONException for a missing key, and an explicit JSON null is not a
     * String, so it fails too.
     */
    public static String getNonEmptyString(String key, JSONObject o) throws JSONException {
        Object v = o.get(key); // accès strict, échoue si absent
        // exiger une String non vide explicitement
        if (v instanceof String && !((String) v).isEmpty()) {
            return (String) v;
        }
        throw newInvalidException();
    }

    public static boolean getBoolean(String key, JSONObject o) throws JSONException {
        Object v = o.get(key); // accès strict
        // exiger un vrai boolean (pas "true" en String)
        if (v instanceof Boolean) {
            return (Boolean) v;
        }
        throw newInvalidException();
    }

    public static long getLong(String key, JSONObject o) throws JSONException {
        Object v = o.get(key); // accès strict
        // exiger un nombre entier (pas "123" en String)
        if (v instanceof Integer) {
            return (Integer) v;
        } else if (v instanceof Long) {
            return (Long) v;
        }
        throw newInvalidException();
    }

    /**
     * Three outcomes: a missing key throws, an explicit null returns null, and otherwise a whole
     * number from 0 to max is returned. With max Integer.MAX_VALUE, -1 and 2147483648 both throw,
     * while 0 is returned.
     */
    public static Long getOptionalLong(JSONObject o, String key, long max) throws JSONException {
        // la clé doit être présente
        if (!o.has(key)) {
            throw newInvalidException();
        }
        // autorise null explicite uniquement
        if (o.isNull(key)) {
            return null;
        }
        // vérifier type et bornes
        long value = getLong(key, o);
        if (value < 0 || value > max) {
            throw newInvalidException();
        }
        return value;
    }

    // message générique
    public static IllegalArgumentException newInvalidException() {
        // Returned, not thrown, so callers write throw newInvalidException().
        return new IllegalArgumentException(StringDecoder.decode(new byte[]{}, new byte[]{}));
    }
}
