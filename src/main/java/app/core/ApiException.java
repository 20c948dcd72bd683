package app.core;

/**
 * The values of a run-session request (Request.send): the step it is for, the credentials it is sent with and the
 * backend's answer (the session's id and its signed token with its lifetime).
 */
public final class ApiException {
    private ApiException() {
    }

    /** The step a session request is for; BlobClient.requestLink names it (MainActivity.describeStatus). */
    public enum RequestInfo {
        MEDIA,
        TOKEN
    }

    public static final class Credentials {
        public final RequestInfo step;
        public final long id;
        /** The account lease's tag (ApiRequester's answer), null when it is blank. */
        public final String tag;

        public Credentials(RequestInfo step, long id, String tag) {
            this.step = step;
            this.id = id;
            this.tag = tag;
        }
    }

    public static final class Response {
        public final long id;
        public final String token;
        /** The signed token (JWT) of the session. */
        public final String secret;
        public final Long issuedAt;
        public final Long expiresAt;

        public Response(long id, String token, String secret, Long issuedAt, Long expiresAt) {
            this.id = id;
            this.token = token;
            this.secret = secret;
            this.issuedAt = issuedAt;
            this.expiresAt = expiresAt;
        }
    }
}
