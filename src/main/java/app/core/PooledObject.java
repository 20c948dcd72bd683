package app.core;

/** An object kept in ObjectPool between uses. */
public interface PooledObject {
}
