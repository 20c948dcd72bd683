/*
 * Implements PageCache.EventSink while declaring no members of its own.
 */
package app.core;

public final class StubHandler implements PageCache.EventSink {
}
