/*
 * Transformer that returns each payload unchanged.
 */
package app.core;

public final class IdentityTransform implements Transformer {
    @Override
    public Payload transform(Payload value) {
        return value;
    }
}
