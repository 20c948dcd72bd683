package app.core;

/** Account identities of the app's local caches. */
public final class CacheResult {
    private CacheResult() {
    }

    /** A signed-in account's cache, named by its path. */
    public static class Info {
        public final String path;

        public Info(String path) {
            this.path = path;
        }
    }
}
