/*
 * Handler that answers every request with Response.empty() and ignores its contents.
 */
package app.core;

public final class EmptyResultHandler implements OpcodeRegistry.Handler2 {
    @Override public Response handle(OpcodeRegistry.Request request) {
        return Response.empty();
    }
}
