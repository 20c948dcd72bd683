/*
 * Final concrete subclass of CacheBase that adds no members.
 */
package app.core;

public final class DefaultCache extends CacheBase {
}
