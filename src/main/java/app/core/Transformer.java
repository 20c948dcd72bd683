package app.core;

/** Turns one payload into another (IdentityTransform hands it on unchanged). */
public interface Transformer {
    Payload transform(Payload value);
}
