package app.core;

/** What a storage page belongs to, described for its info line. */
public interface PageEntry {
    String describe();
}
