package app.core;

/** Order in which FileWalker gives a directory and its contents: the directory first. */
public enum TraversalOrder {
    TOP_DOWN
}
