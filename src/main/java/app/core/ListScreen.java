package app.core;

/**
 * A screen listing items; its Host opens an item by its key. The prefix of item keys is not in the project
 * (stripped with the hidden strings): it is empty here.
 */
public final class ListScreen {
    public static final String itemPrefix = "";

    private ListScreen() {
    }

    public static void openItem(Host host, String key) {
        host.openItem(key);
    }

    public interface Host {
        void openItem(String key);
    }
}
