package app.core;

public final class CallbackHolder {
    public interface Callback {}

    public static Callback callbackValue;
}
