/*
 * A CustomDrawable subclass that declares no members of its own.
 */
package app.core;

public final class FilteredDrawable extends CustomDrawable {
}
