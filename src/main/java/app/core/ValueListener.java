package app.core;

/** Listener type ViewHost implements; nothing calls it through this type. */
public interface ValueListener {
}
