package app.core;

/**
 * Result of one device-bridge opcode request: a status (0 = answered) and, when answered, the
 * response bytes. The providers, the opcode registry and the token handshake answer with it.
 */
public final class Response {
    public static final int OK = 0;
    public static final int NOT_FOUND = 6;
    public static final int UNAVAILABLE = 7;
    public static final int UNSUPPORTED = 8;

    public final int status;
    public final Object payload;

    public Response(int status, byte[] payload) {
        this.status = status;
        this.payload = payload;
    }

    public static Response success(byte[] payload) {
        return new Response(OK, payload.clone());
    }

    public static Response of(byte[] payload) {
        return success(payload);
    }

    /** An answer without bytes. */
    public static Response empty() {
        return new Response(OK, new byte[0]);
    }

    public static Response error(int status) {
        return new Response(status, null);
    }

    public static Response failure(int status) {
        return error(status);
    }

    public static Response notFound() {
        return error(NOT_FOUND);
    }

    public static Response unavailable() {
        return error(UNAVAILABLE);
    }

    public static Response unsupported() {
        return error(UNSUPPORTED);
    }
}
