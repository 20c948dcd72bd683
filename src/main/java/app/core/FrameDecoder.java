/*
 * Turns a byte frame into a Response and reports which statuses it handles. DEFAULT accepts no
 * status and parses any input to an empty Response.
 */
package app.core;

public interface FrameDecoder {
    public static final FrameDecoder DEFAULT = new FrameDecoder() {
        @Override
        public final Response parse(int i, byte[] data) {
            return Response.empty();
        }

        @Override
        public final boolean accepts(int i) {
            return false;
        }
    };

    Response parse(int i, byte[] data);

    boolean accepts(int status);
}
