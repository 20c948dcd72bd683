package app.core;

/** One tab of a PagerView: the name it is selected by and titled with. */
public final class TabRecord {
    public final String name;

    public TabRecord(String name) {
        this.name = name;
    }
}
