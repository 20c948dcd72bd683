package app.core;

/**
 * The engine's encrypted key-value cache, handed to the native engine (NativeLib.h). Only the type is needed by the
 * engine bridge; its store/backend members belong to the storage side.
 */
public final class EncryptedCache {
}
