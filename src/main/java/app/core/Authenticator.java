package app.core;

import java.util.regex.Pattern;

/**
 * The credentials ApiClient puts on each backend request: the tenant token (from resources) and a
 * supplier of the signed-in user's access token.
 */
public final class Authenticator {
    /** The form an access token must have to be sent. */
    public static final Pattern pattern = Pattern.compile("[\\x21-\\x7e]{1,4096}");

    /** Supplies the current access token, or null when there is none. */
    public interface Parser {
        String get();
    }

    public final String token;
    public final Parser tokenSupplier;

    public Authenticator(Object tenantToken, Parser tokenSupplier) {
        this.token = (String) tenantToken;
        this.tokenSupplier = tokenSupplier;
    }
}
