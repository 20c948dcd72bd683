package app.core;

/** A record UriFileLoader loaded, handed to the waiting request's listener (Task kind 9). */
public final class RecordEntry {
}
