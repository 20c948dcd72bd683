package app.core;

/** A target the native engine (NativeLib) calls back into; the engine is not in the project, so it has no members here. */
public final class CameraSessionManager {
}
