package app.core;

import java.io.IOException;

import okhttp3.Request;
import okhttp3.Response;

/**
 * A request tag that asks for a fresh signing token (options.refresh) and may add its own
 * signature header to the signed request.
 */
public abstract class SignatureProvider {

    public static final class Options {
        public final boolean refresh;

        public Options(boolean refresh) {
            this.refresh = refresh;
        }
    }

    /** Tag left on a request whose signing token could not be fetched: the backend's status. */
    public static final class Result {
        public final int code;

        public Result(int code) {
            this.code = code;
        }

        public static Result of(Response response) {
            return new Result(response.code());
        }
    }

    public final Options options;

    protected SignatureProvider(Options options) {
        this.options = options;
    }

    /** Returns the extra signature header value, or null for none. */
    public abstract String sign(Request request, String bodyHash, String token, int lifetime) throws IOException;
}
