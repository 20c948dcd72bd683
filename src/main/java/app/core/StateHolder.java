package app.core;

/** Owner of a state that list operations check against (kotlinx.coroutines JobSupport). */
public interface StateHolder {
    Object getState();
}
