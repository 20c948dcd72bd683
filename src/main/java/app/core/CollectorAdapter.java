package app.core;

/** Supplies ApiClient with the signed-in user's access token held by a {@link Checker}. */
public final class CollectorAdapter implements Authenticator.Parser {
    public final Checker checker;

    public CollectorAdapter(Checker checker) {
        this.checker = checker;
    }

    @Override
    public String get() {
        String token = checker.accessToken;
        return token != null && Authenticator.pattern.matcher(token).matches() ? token : null;
    }
}
