package app.core;

/** Device-profile state: the profiles of the instance slots and the mode they were applied in. */
public final class ConfigHolder {

    public enum ConfigMode {
        STANDARD, CUSTOM, ENABLED
    }

    public Profile2 settings;
    public Profile profile;
    public ConfigMode mode = ConfigMode.STANDARD;

    public final synchronized Profile currentProfile() {
        return profile;
    }

    public final void apply(ConfigMode mode, Profile2 settings, boolean announce, Listener3 overlay) {
        synchronized (this) {
            this.mode = mode;
            this.settings = settings;
        }
    }
}
