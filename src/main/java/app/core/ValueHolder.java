/*
 * Generic interface with no members.
 */
package app.core;

public interface ValueHolder<T> {
}
