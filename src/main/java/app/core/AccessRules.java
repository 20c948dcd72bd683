package app.core;

import java.util.Objects;

/**
 * Which plan of the account's catalogue (ConfigParser.Bundle2) is for an app (ArtifactSpec): a plan is for the app
 * named by its title, or for the app's category. A plan counts as held once the bundle lists an event of it.
 */
public final class AccessRules {
    private AccessRules() {
    }

    /** Whether a plan of the bundle is for the app itself. */
    public static boolean matchesRule(ConfigParser.Bundle2 bundle, ArtifactSpec spec) {
        return find(bundle, spec.name) != null;
    }

    /** Whether a plan of the bundle is for the app's category. */
    public static boolean matchesRuleAlt(ConfigParser.Bundle2 bundle, ArtifactSpec spec) {
        return find(bundle, spec.category) != null;
    }

    /** The plan for the app, else the one for its category, else null. */
    public static ConfigParser.Item findRule(ConfigParser.Bundle2 bundle, ArtifactSpec spec) {
        if (spec == null) {
            return null;
        }
        ConfigParser.Item item = find(bundle, spec.name);
        return item != null ? item : find(bundle, spec.category);
    }

    /**
     * Whether the account holds the app's plan: the bundle lists an event of it with the grant's name and one of its two
     * categories (the same event TaskRunnable's sync looks for).
     */
    public static boolean checkRule(ConfigParser.Bundle2 bundle, ArtifactSpec spec) {
        ConfigParser.Item item = findRule(bundle, spec);
        if (item == null) {
            return false;
        }
        String name = StringDecoder.decode(new byte[]{(byte)47, (byte)-76, (byte)44, (byte)-74, (byte)-37, (byte)1, (byte)-18, (byte)-93, (byte)-4, (byte)-19, (byte)23, (byte)30, (byte)12}, new byte[0]);
        String category = StringDecoder.decode(new byte[]{(byte)80, (byte)82, (byte)-69, (byte)-55, (byte)97, (byte)93, (byte)-107}, new byte[0]);
        String category2 = StringDecoder.decode(new byte[]{(byte)-71, (byte)103, (byte)16, (byte)-116, (byte)-86, (byte)110, (byte)-46, (byte)-36, (byte)118, (byte)-53}, new byte[0]);
        for (ConfigParser.Event event : bundle.events) {
            if (event.time != null && event.time == item.id && name.equals(event.name)
                    && (category.equals(event.category) || category2.equals(event.category))) {
                return true;
            }
        }
        return false;
    }

    public static ConfigParser.Item find(ConfigParser.Bundle2 bundle, String title) {
        for (ConfigParser.Item item : bundle.items) {
            if (title != null && Objects.equals(title, item.title)) {
                return item;
            }
        }
        return null;
    }
}
