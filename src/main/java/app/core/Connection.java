package app.core;

/**
 * Connection constants. FieldExtractor kind 3 reads NONE (the read only makes the class initialise); the first
 * commit gives it no value and names no other member.
 */
public final class Connection {
    public static final int NONE = 0;
}
