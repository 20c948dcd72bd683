package app.core;

/** Handler of an opcode whose capability the request source holds: passes the request on. */
public final class RoutingHandler implements OpcodeRegistry.Handler2 {
    public final RequestHandler source;

    public RoutingHandler(RequestHandler source) {
        this.source = source;
    }

    @Override
    public Response handle(OpcodeRegistry.Request req) {
        return source.invoke(req.code, req.payload);
    }
}
