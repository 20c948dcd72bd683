package app.core;

/** Superclass of DefaultCache; it declares nothing that its subclass uses. */
public abstract class CacheBase {
}
