package app.core;

/** Shared UTF-8 helper instance that FlatBuffers tables create on first use (com.google.flatbuffers Utf8.getDefault). */
public final class SharedInstance {

    public static SharedInstance instance;

    public final com.google.flatbuffers.Utf8 utf8 = com.google.flatbuffers.Utf8.getDefault();
}
