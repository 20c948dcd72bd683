package app.core;

/** Request source with no capabilities: every opcode is registered as absent. */
public final class NoopEventSink implements RequestHandler {
    @Override
    public boolean supports(int opcode) {
        return false;
    }

    @Override
    public long getStartTime() {
        return 0L;
    }

    @Override
    public boolean isValidArgs(int opcode, byte[] args) {
        return false;
    }

    @Override
    public Response invoke(int opcode, byte[] payload) {
        return Response.unsupported();
    }
}
