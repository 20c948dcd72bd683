/*
 * Runnable that builds a new slot profile set and passes it to the holder. It reads the holder's
 * current settings under the holder's lock. In custom mode it builds a profile from three enum
 * indices; otherwise it takes the holder's current profile. The entry for the active slot is then
 * swapped for one carrying that profile. Only in custom mode, and only for certain level and kind
 * codes, does it also build an overlay request from the text.
 */
package app.core;

import java.util.ArrayList;

public final class ConfigApplyTask implements Runnable {
    public final ConfigHolder holder;
    public final ConfigHolder.ConfigMode mode;
    public final int bandIndex;
    public final int kindIndex;
    public final int levelIndex;
    public final boolean enabled;
    public final boolean checkOverlay;
    public final String text;
    public final boolean announce;

    /**
     * Every argument is captured at construction, so a task always applies the same request each
     * time it runs.
     */
    public ConfigApplyTask(ConfigHolder holder, ConfigHolder.ConfigMode mode, int bandIndex, int kindIndex, int levelIndex, boolean enabled, boolean checkOverlay, String text, boolean announce) {
        this.holder = holder;
        this.mode = mode;
        this.bandIndex = bandIndex;
        this.kindIndex = kindIndex;
        this.levelIndex = levelIndex;
        this.enabled = enabled;
        this.checkOverlay = checkOverlay;
        this.text = text;
        this.announce = announce;
    }

    @Override
    public void run() {
        ConfigHolder holder = this.holder;
        ConfigHolder.ConfigMode mode = this.mode;
        int bandIndex = this.bandIndex;
        int kindIndex = this.kindIndex;
        int levelIndex = this.levelIndex;
        boolean enabled = this.enabled;
        boolean checkOverlay = this.checkOverlay;
        String text = this.text;
        boolean announce = this.announce;

        SlotProfiles data;
        // Only the read of the settings reference is guarded; the entries are iterated after the
        // lock is released.
        synchronized (holder) {
            data = holder.settings;
        }

        Profile profile;
        if (mode == ConfigHolder.ConfigMode.CUSTOM) {
            Profile.Level2[] levels = Profile.Level2.values();
            Profile.Kind[] kinds = Profile.Kind.values();
            Profile.ViewMode[] viewModes = Profile.ViewMode.values();
            // Each index must fall inside its own enum's range; for example, bandIndex 3 against a
            // two-value Level2 throws before any array access.
            if (bandIndex < 0 || bandIndex >= levels.length || kindIndex < 0 || kindIndex >= kinds.length || levelIndex < 0 || levelIndex >= viewModes.length) {
                throw new IllegalArgumentException(StringDecoder.decode(new byte[]{}, new byte[]{}));
            }

            Profile.Level2 level = levels[bandIndex];
            Profile.Kind kind = kinds[kindIndex];
            Profile.ViewMode viewMode = viewModes[levelIndex];
            // A LOCKED level or kind forces the FALLBACK view mode, ignoring levelIndex.
            if (level == Profile.Level2.LOCKED || kind == Profile.Kind.LOCKED) {
                viewMode = Profile.ViewMode.FALLBACK;
            }
            profile = new Profile(level, kind, viewMode, enabled);
        } else {
            profile = holder.currentProfile();
        }

        ArrayList list = new ArrayList();
        for (SlotProfiles.Entry entry : data.entries) {
            int slot = entry.slot;
            // Every entry whose slot equals the active slot is rebuilt with the same key and slot
            // and the new profile; all other entries are kept as they are.
            if (slot == data.activeSlot) {
                entry = new SlotProfiles.Entry(entry.key, slot, profile);
            }
            list.add(entry);
        }

        // An overlay needs all of: the checkOverlay flag, custom mode, a level code other than 0,
        // and a kind code other than 1.
        boolean needsOverlay = checkOverlay && mode == ConfigHolder.ConfigMode.CUSTOM
                && profile.level.code != 0
                && profile.kind.code != 1;

        int id = data.activeSlot;
        int viewCode = profile.viewMode.code;

        // The text is trimmed and parsed only when an overlay is needed, so " 42 " becomes 42;
        // non-numeric text throws NumberFormatException here.
        OverlayRequest listener = needsOverlay ? new OverlayRequest(id, viewCode, Integer.parseInt(text.trim())) : null;

        holder.apply(mode, new SlotProfiles(data.activeSlot, list), announce, listener);
    }
}
