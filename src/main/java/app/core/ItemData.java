package app.core;

/** A listed item's data. */
public final class ItemData {
    private ItemData() {
    }

    /** One item, identified by its key. */
    public static final class Item {
        public final String key;

        public Item(String key) {
            this.key = key;
        }
    }
}
