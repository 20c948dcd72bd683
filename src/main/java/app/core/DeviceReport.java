package app.core;

/** Device report rows, ordered by {@link IntExtractor} kinds 9, 13 and 14. */
public final class DeviceReport {
    private DeviceReport() {
    }

    public static final class Entry {
        public final int order;
        public final int weight;
        public final int level;

        public Entry(int order, int weight, int level) {
            this.order = order;
            this.weight = weight;
            this.level = level;
        }
    }
}
