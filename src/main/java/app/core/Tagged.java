/*
 * Adds no members of its own; implementing it also implements Marker.
 */
package app.core;

public interface Tagged extends Marker {
}
