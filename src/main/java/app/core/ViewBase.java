package app.core;

/** Superclass of BaseInflaterView; it declares nothing that its subclass uses. */
public abstract class ViewBase {
}
