package app.core;

/** Collects what a device report records: here, an error thrown while reading a path. */
public interface FileCollector {
    void recordThrowable(String path, Throwable error);
}
