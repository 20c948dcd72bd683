package app.core;

import java.util.Collections;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/** The backend's plan catalogue as the app reads it: a named bundle of plan targets. */
public final class ConfigParser {
    private ConfigParser() {
    }

    public static final class Bundle2 {
        public final String name;
        public final List<Target2> targets;
        /** The catalogue's plans (AccessRules finds an app's plan among them) and the account's events of them. */
        public final List<Item> items;
        public final List<Event> events;

        public Bundle2(String name, List<Target2> targets) {
            this(name, targets, Collections.emptyList(), Collections.emptyList());
        }

        public Bundle2(String name, List<Target2> targets, List<Item> items, List<Event> events) {
            this.name = name;
            this.targets = targets;
            this.items = items;
            this.events = events;
        }
    }

    /** A plan of the catalogue: its id, the app or app category it is for ({@code title}) and its kind. */
    public static final class Item {
        public final long id;
        public final String title;
        public final String subtitle;

        public Item(long id, String title, String subtitle) {
            this.id = id;
            this.title = title;
            this.subtitle = subtitle;
        }
    }

    /**
     * A purchased plan target: its window (start {@code region}, end {@code release}, as times MathUtils.parseTime
     * reads), its duration in {@code minVersion}, {@code maxVersion} and {@code priority} (no duration, a
     * {@code maxVersion} and no {@code priority}: unlimited), and the labels of the features it grants.
     */
    public static final class Target2 {
        public final String region;
        public final String release;
        public final Long minVersion;
        public final Long maxVersion;
        public final Long priority;
        public final Set<String> labels;
        /** The membership page's view of the target: its id, plan name, fallback name and add-ons. */
        public final String id;
        public final String platform;
        public final String locale;
        public final List<Link> links;

        public Target2(String region, String release, Long minVersion, Long maxVersion, Long priority,
                       Set<String> labels) {
            this(region, release, minVersion, maxVersion, priority, labels, null, null, null, Collections.emptyList());
        }

        public Target2(String region, String release, Long minVersion, Long maxVersion, Long priority,
                       Set<String> labels, String id, String platform, String locale, List<Link> links) {
            this.id = id;
            this.platform = platform;
            this.locale = locale;
            this.links = links;
            this.region = region;
            this.release = release;
            this.minVersion = minVersion;
            this.maxVersion = maxVersion;
            this.priority = priority;
            this.labels = Collections.unmodifiableSet(new LinkedHashSet<>(labels));
        }

        public boolean hasLabel(String label) {
            return labels.contains(label);
        }
    }

    /**
     * A product of the plan list (PlanSectionViews.buildEntryList): id, name ({@code path}, else {@code name}), subtitle
     * ({@code mimeType}), price note ({@code hash}), price in cents ({@code size}), feature ids ({@code tags}),
     * quotas ({@code counts}) and add-ons ({@code links}).
     */
    public static final class Asset {
        public final String id;
        public final String path;
        public final String name;
        public final String mimeType;
        public final String hash;
        public final Long size;
        public final List<String> tags;
        public final Map<String, Long> counts;
        public final List<Link> links;

        public Asset(String id, String path, String name, String mimeType, String hash, Long size, List<String> tags,
                     Map<String, Long> counts, List<Link> links) {
            this.id = id;
            this.path = path;
            this.name = name;
            this.mimeType = mimeType;
            this.hash = hash;
            this.size = size;
            this.tags = tags;
            this.counts = counts;
            this.links = links;
        }
    }

    /** A version description as served at a URL (Request.fetchVersion): its text. */
    public static final class Version {
        public final String text;

        public Version(String text) {
            this.text = text;
        }
    }

    /**
     * An event of the catalogue that a link can be requested for (BlobClient.requestLink): its id, and where the
     * account's bundle lists it, the plan (Item id) it belongs to ({@code time}), its category and its name.
     */
    public static final class Event {
        public final long id;
        public final Long time;
        public final String category;
        public final String name;

        public Event(long id) {
            this(id, null, null, null);
        }

        public Event(long id, Long time, String category, String name) {
            this.id = id;
            this.time = time;
            this.category = category;
            this.name = name;
        }
    }

    /** An offer for an archive (CacheEntryReader.resolveKey): its note, the key it expects (null: any). */
    public static final class Offer {
        public final String note;

        public Offer(String note) {
            this.note = note;
        }
    }
}
