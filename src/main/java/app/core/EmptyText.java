package app.core;

/** The single "no value" result of the Kotlin-compiled library copies (kotlin.Unit). */
public final class EmptyText {

    public static final EmptyText INSTANCE = new EmptyText();

    private EmptyText() {
    }

    @Override
    public String toString() {
        return "kotlin.Unit";
    }
}
