package app.core;

/** Answers device-bridge opcode requests under a capability mask. */
public interface RequestHandler {
    boolean supports(int opcode);

    /** The capability mask. */
    long getStartTime();

    boolean isValidArgs(int opcode, byte[] args);

    Response invoke(int opcode, byte[] payload);
}
