package app.core;

/** Marker interface (kotlinx.coroutines Delay; a RecyclerView holder tag). */
public interface Marker {
}
