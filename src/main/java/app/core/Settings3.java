package app.core;

/** Superclass of DefaultSettings; it declares nothing that its subclass uses. */
public class Settings3 {
}
