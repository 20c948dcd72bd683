package app.core;

/** Finds what the account holds of an app's plan (Listener2's confirm dialog). */
public final class SyncUtils {
    private SyncUtils() {
    }

    /**
     * The account's event of the app's plan (AccessRules.findRule): the bundle's event whose plan is that one; null
     * when no plans are loaded, the catalogue has no plan for the app, or the account holds none.
     */
    public static ConfigParser.Event resolve(ConfigParser.Bundle2 bundle, ArtifactSpec spec) {
        ConfigParser.Item item = bundle == null ? null : AccessRules.findRule(bundle, spec);
        if (item == null) {
            return null;
        }
        for (ConfigParser.Event event : bundle.events) {
            if (event.time != null && event.time == item.id) {
                return event;
            }
        }
        return null;
    }
}
