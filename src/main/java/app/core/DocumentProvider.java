package app.core;

import java.io.IOException;
import java.util.ArrayList;

/**
 * File service over a document tree, addressed by a root id and a relative path: SafStorage over a
 * persisted SAF tree, DocumentFileProvider over a local sandbox directory. The session callbacks
 * matter only to a tree that keeps open requests (SafStorage).
 */
public interface DocumentProvider {
    default void onStart() {
    }

    default void onSessionClose(int level) {
    }

    default void onRelease(int level) {
    }

    default void onReset() {
    }

    void removeEntry(String root, String path) throws IOException;

    String resolvePath(int access, String root) throws IOException;

    byte[] readSalt(String root, String id) throws IOException;

    int openExisting(String root, String path, int access, int flags, long offset, long length) throws IOException;

    ArrayList<EntryInfo> listEntries(long offset, long limit, String root, String path) throws IOException;

    DocumentStat statEntry(String root, String path) throws IOException;

    int openEntry(String root, String path, int access, int flags, boolean directory) throws IOException;

    void moveEntry(String root, String from, String to) throws IOException;
}
