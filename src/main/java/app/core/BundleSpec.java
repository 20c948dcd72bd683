package app.core;

/**
 * What a bundle archive must be before ZipExtractor unpacks it: its SHA hex digest, its number of
 * entries and the total size of their contents.
 */
public final class BundleSpec {
    public final String checksum;
    public final int batchSize;
    public final long maxBytes;

    public BundleSpec(String checksum, int batchSize, long maxBytes) {
        this.checksum = checksum;
        this.batchSize = batchSize;
        this.maxBytes = maxBytes;
    }
}
