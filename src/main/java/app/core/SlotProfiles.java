package app.core;

import java.util.List;

/** The profiles of all instance slots, and which slot is active. */
public final class SlotProfiles {

    public static final class Entry {
        public final String key;
        public final int slot;
        public final Profile profile;

        public Entry(String key, int slot, Profile profile) {
            this.key = key;
            this.slot = slot;
            this.profile = profile;
        }
    }

    public final int activeSlot;
    public final List<Entry> entries;

    public SlotProfiles(int activeSlot, List<Entry> entries) {
        this.activeSlot = activeSlot;
        this.entries = entries;
    }
}
