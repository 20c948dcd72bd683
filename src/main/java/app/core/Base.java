package app.core;

/** Superclass of PlaceholderHolder; it declares nothing that its subclass uses. */
public abstract class Base {
}
