/*
 * Value holder with final fields describing a session: timestamps, size, display texts, three
 * URLs, locale, tags, links and nested server settings. The constructor wraps both lists so they
 * can't be changed through this object. copyWithoutUrls builds a copy that differs only in having
 * the URL fields cleared.
 */
package app.core;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public final class SessionInfo {
    public final long createdAt;
    public final long updatedAt;
    public final long expiresAt;
    public final int width;
    public final int height;
    public final String title;
    public final String subtitle;
    public final String iconUrl;
    public final String bannerUrl;
    public final String shareUrl;
    public final String locale;
    public final List<Tag> tags;
    public final List<Link> links;
    public final ServerSettings settings;

    public SessionInfo(long createdAt, long updatedAt, long expiresAt, int width, int height,
                       String title, String subtitle, String iconUrl, String bannerUrl,
                       String shareUrl, String locale, List<Tag> tags, List<Link> links,
                       ServerSettings settings) {
        this.createdAt = createdAt;
        this.updatedAt = updatedAt;
        this.expiresAt = expiresAt;
        this.width = width;
        this.height = height;
        this.title = title;
        this.subtitle = subtitle;
        this.iconUrl = iconUrl;
        this.bannerUrl = bannerUrl;
        this.shareUrl = shareUrl;
        this.locale = locale;
        // tags is only wrapped, so later changes to the caller's list still show through, while
        // links is copied first and fixed at construction; a null list for either throws
        // NullPointerException.
        this.tags = Collections.unmodifiableList(tags);
        this.links = Collections.unmodifiableList(new ArrayList<>(links));
        this.settings = settings;
    }

    /**
     * iconUrl, bannerUrl and shareUrl become null; every other field, including the same
     * ServerSettings instance, passes through, and the constructor rewraps tags and copies links
     * again.
     */
    public SessionInfo copyWithoutUrls() {
        return new SessionInfo(createdAt, updatedAt, expiresAt, width, height,
                               title, subtitle, null, null, null, locale,
                               tags, links, settings);
    }

    public static final class Link {
        public final String label;
        public final String url;

        public Link(String label, String url) {
            this.label = label;
            this.url = url;
        }

        /**
         * True when label equals any of three decoded strings; a null label matches none and gives
         * false.
         */
        public boolean matchesKnownValue() {
            String decodedValueOne = StringDecoder.decode(
                    new byte[]{},
                    new byte[]{});
            String decodedValueTwo = StringDecoder.decode(
                    new byte[]{},
                    new byte[]{});
            String decodedValueThree = StringDecoder.decode(
                    new byte[]{},
                    new byte[]{});
            return decodedValueOne.equals(label)
                   || decodedValueTwo.equals(label)
                   || decodedValueThree.equals(label);
        }
    }

    public static final class Tag {
        public final String name;

        public Tag(String name) {
            this.name = name;
        }
    }

    /**
     * Only stores connection values; nothing here parses the String port or checks the timeout or
     * other fields.
     */
    public static final class ServerSettings {
        public final String host;
        public final String port;
        public final String path;
        public final String user;
        public final String password;
        public final String token;
        public final long timeout;
        public final String region;
        public final boolean secure;

        public ServerSettings(String host, String port, String path, String user,
                              String password, String token, long timeout,
                              String region, boolean secure) {
            this.host = host;
            this.port = port;
            this.path = path;
            this.user = user;
            this.password = password;
            this.token = token;
            this.timeout = timeout;
            this.region = region;
            this.secure = secure;
        }
    }
}
