package app.core;

/** The parts of a TemplateArchiveCache entry tag: what kind of entry and how long it is kept. */
public final class CacheTag {
    private CacheTag() {
    }

    public enum EntryKind { TEMPLATE }

    public enum EntryPriority { LOW, NORMAL, HIGH }
}
