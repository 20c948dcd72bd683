/*
 * Holds a volatile Context and a copy-on-write listener set, so threads can read them without
 * locking.
 */
package app.core;

import android.content.Context;

import java.util.concurrent.CopyOnWriteArraySet;

public final class ContextRegistry {
    public final CopyOnWriteArraySet listeners = new CopyOnWriteArraySet<>();
    public volatile Context context;
}
