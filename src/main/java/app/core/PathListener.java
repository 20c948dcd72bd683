package app.core;

/** Listener of UriFileLoader.loadPath (an installed package named by its package name). */
public interface PathListener extends UriFileLoader.LoadListener {
}
