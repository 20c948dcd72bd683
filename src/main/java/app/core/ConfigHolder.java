package app.core;

import java.util.ArrayList;
import java.util.Collections;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Device-profile state of the virtual device: the profiles of the instance slots and the mode they were applied in,
 * the network passthrough settings (device form) and the Wi-Fi state the engine is shown. Applying a profile or a
 * setting tells the registered listeners (CallbackSubscription) with the matching event flag.
 */
public final class ConfigHolder {
    /** Event flags handed to the listeners. */
    public static final long PROFILE_CHANGED = 0x2L;
    public static final long WIFI_CHANGED = 0x20L;

    public enum ConfigMode {
        STANDARD, CUSTOM, ENABLED
    }

    public enum Mode {
        DISABLED, ENABLED, CUSTOM
    }

    public static final class WifiStatus {
        public final Mode mode;
        public final RadioChannel radio;

        public WifiStatus(Mode mode, RadioChannel radio) {
            this.mode = mode;
            this.radio = radio;
        }
    }

    public static final Profile DEFAULT_PROFILE = new Profile(Profile.Level2.NONE, Profile.Kind.INACTIVE,
            Profile.ViewMode.FALLBACK, false);

    /** The device's profile state, shared by its pages and the engine bridge. */
    public static final ConfigHolder DEVICE = new ConfigHolder();

    public final CopyOnWriteArrayList<BufferReleaser> listeners = new CopyOnWriteArrayList<>();
    public SlotProfiles settings = new SlotProfiles(0, Collections.singletonList(new SlotProfiles.Entry("", 0, DEFAULT_PROFILE)));
    public Profile profile = DEFAULT_PROFILE;
    public ConfigMode mode = ConfigMode.STANDARD;
    public OverlayRequest overlay;
    public ProfileData config;
    public RadioChannel radio = RadioChannel.empty();
    public final ArrayList<PayloadCodec.EntryRecord> entries = new ArrayList<>();
    public boolean scanResultsReady;

    public final synchronized Profile currentProfile() {
        return profile;
    }

    /** Stores the slots' profiles; the active slot's profile becomes the current one. */
    public final void apply(ConfigMode mode, SlotProfiles settings, boolean announce, OverlayRequest overlay) {
        synchronized (this) {
            this.mode = mode;
            this.settings = settings;
            this.overlay = overlay;
            for (SlotProfiles.Entry entry : settings.entries) {
                if (entry.slot == settings.activeSlot) {
                    profile = entry.profile;
                }
            }
        }
        if (announce) {
            notifyListeners(PROFILE_CHANGED);
        }
    }

    public final synchronized ProfileData getConfig() {
        return config;
    }

    /** Stores the device form's settings; their mode is the Wi-Fi passthrough mode. */
    public final void setConfig(ProfileData config) {
        synchronized (this) {
            this.config = config;
        }
        notifyListeners(WIFI_CHANGED);
    }

    public final synchronized WifiStatus wifiStatus() {
        return new WifiStatus(config == null ? Mode.DISABLED : config.mode, radio);
    }

    /** Turns the passthrough radio on or off; refused unless the passthrough is enabled. */
    public final boolean applyEnabled(boolean on) {
        synchronized (this) {
            if (wifiStatus().mode != Mode.ENABLED) {
                return false;
            }
            radio = on ? new RadioChannel(true, -1, -127, 0, 0) : RadioChannel.empty();
        }
        notifyListeners(WIFI_CHANGED);
        return true;
    }

    public final synchronized ArrayList<PayloadCodec.EntryRecord> savedEntries() {
        return new ArrayList<>(entries);
    }

    public final Registration register(BufferReleaser listener) {
        listeners.add(listener);
        return () -> listeners.remove(listener);
    }

    public final void notifyListeners(long event) {
        for (BufferReleaser listener : listeners) {
            listener.onChanged(event);
        }
    }
}
