package app.core;

/** A named value: a report value ({@link IntExtractor} orders these by name length) or a PagerView tab. */
public final class NamedValue {
    public final String name;

    public NamedValue(String name) {
        this.name = name;
    }
}
