package app.core;

import java.util.Collections;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

/** The backend's plan catalogue as the app reads it: a named bundle of plan targets. */
public final class ConfigParser {
    private ConfigParser() {
    }

    public static final class Bundle2 {
        public final String name;
        public final List<Target2> targets;

        public Bundle2(String name, List<Target2> targets) {
            this.name = name;
            this.targets = targets;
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

        public Target2(String region, String release, Long minVersion, Long maxVersion, Long priority,
                       Set<String> labels) {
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

    /** A version description as served at a URL (Request.fetchVersion): its text. */
    public static final class Version {
        public final String text;

        public Version(String text) {
            this.text = text;
        }
    }
}
