package app.core;

public final class EncryptedWrappingStream extends WrappingOutputStream { public EncryptedWrappingStream(EncryptingOutputStream delegate) { super(delegate); } }
