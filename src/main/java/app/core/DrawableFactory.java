package app.core;

/**
 * Kind-switch helper: kind 18 is the file-operation set of a TransactionalDirectory.
 */
public final class DrawableFactory implements TransactionalDirectory.FileOps {
    public final int kind;

    public DrawableFactory(int kind) {
        this.kind = kind;
    }

    public static StringBuilder newStringBuilder(String text) {
        return new StringBuilder(text);
    }
}
