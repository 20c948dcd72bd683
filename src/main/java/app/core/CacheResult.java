package app.core;

/** Account identities of the app's local caches. */
public final class CacheResult {
    private CacheResult() {
    }

    /** A signed-in account's cache, named by its path. */
    public static class Info {
        public final String path;
        /** The backend (issuer) and tenant the account belongs to; null where the cache is named by its path alone. */
        public final String issuerKey;
        public final String domain;
        /** The last part of the path: the tenant (CacheDirectory) or the account's own folder. */
        public final String name;

        public Info(String path) {
            this(null, null, path);
        }

        public Info(String issuerKey, String domain, String path) {
            this.issuerKey = issuerKey;
            this.domain = domain;
            this.path = path;
            this.name = new java.io.File(path).getName();
        }
    }
}
