/*
 * A final, empty subclass of Base that adds no fields or behaviour.
 */
package app.core;

public final class PlaceholderHolder extends Base {
}
