package app.core;

import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

import okhttp3.HttpUrl;

/** The cookie that a 403 challenge hands back (ExpiringToken): one Set-Cookie header, split into its parts. */
public final class ChallengeCookie {

    public final String name;
    public final String host;
    public final String path;
    public final boolean secure;
    /** Attributes with a value that have no field here. */
    public final Map<String, String> extras;
    /** Attributes without a value other than Secure (e.g. HttpOnly). */
    public final Set<String> flags;
    private final String value;
    private final String expiry;

    private ChallengeCookie(Builder b) {
        this.name = b.name;
        this.value = b.value;
        this.host = b.host;
        this.path = b.path;
        this.secure = b.secure;
        this.extras = Collections.unmodifiableMap(b.extras);
        this.flags = Collections.unmodifiableSet(b.flags);
        this.expiry = b.expiry;
    }

    public String value() {
        return value;
    }

    /** Expires or Max-Age as sent, or null for a session cookie. */
    public String expiry() {
        return expiry;
    }

    public static final class Builder {
        String name;
        String value;
        String host;
        String path = "/";
        boolean secure;
        String expiry;
        final Map<String, String> extras = new LinkedHashMap<>();
        final Set<String> flags = new LinkedHashSet<>();

        /** Reads a Set-Cookie header; url (may be null) gives the host when the header names no Domain. */
        public Builder parse(HttpUrl url, String header) {
            String[] parts = header.split(";");
            int eq = parts[0].indexOf('=');
            if (eq <= 0) throw new IllegalArgumentException(header);
            name = parts[0].substring(0, eq).trim();
            value = parts[0].substring(eq + 1).trim();
            if (url != null) host = url.host();
            for (int i = 1; i < parts.length; i++) {
                String part = parts[i].trim();
                if (part.isEmpty()) continue;
                int at = part.indexOf('=');
                String key = (at < 0 ? part : part.substring(0, at)).trim().toLowerCase(Locale.ROOT);
                String val = at < 0 ? null : part.substring(at + 1).trim();
                if (key.equals("secure")) {
                    secure = true;
                } else if (val == null) {
                    flags.add(key);
                } else if (key.equals("domain")) {
                    host = (val.startsWith(".") ? val.substring(1) : val).toLowerCase(Locale.ROOT);
                } else if (key.equals("path")) {
                    path = val;
                } else if (key.equals("expires") || key.equals("max-age")) {
                    expiry = val;
                } else {
                    extras.put(key, val);
                }
            }
            return this;
        }

        public ChallengeCookie build() {
            if (name == null) throw new IllegalArgumentException("no cookie");
            return new ChallengeCookie(this);
        }
    }
}
