package app.core;

/** A named report value; {@link IntExtractor} orders these by name length. */
public final class NamedValue {
    public final String name;

    public NamedValue(String name) {
        this.name = name;
    }
}
