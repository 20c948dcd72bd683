package app.core;

/** Superclass of SingletonHolder; it declares nothing that its subclass uses. */
public abstract class BaseHolder {
}
