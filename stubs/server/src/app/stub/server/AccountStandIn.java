/*
 * Plain stand-in (stubs/server), not part of the app and not a rebuilt account service: sign-in, code request,
 * registration, token refresh and sign-out of the app's backend. It accepts every well-formed request: an account is
 * keyed by the SHA-256 of the sign-in body (the app's field names are hidden, see Wire), gets a fresh access and
 * refresh token, and the analytics config (upload URL on this server, its token and expiry). The paths are hidden
 * in the app; these are the stand-in's own, for the app's interface to use.
 */
package app.stub.server;

import app.stub.server.StubServer.Call;
import app.stub.server.StubServer.Reply;
import app.stub.server.StubServer.Route;

import java.util.List;
import java.util.Map;

final class AccountStandIn {
    private static final long TOKEN_LIFETIME_MS = 2 * 60 * 60 * 1000L;

    private AccountStandIn() {
    }

    static void register(List<Route> routes, State state) {
        routes.add(new Route("POST", "app-api/member/auth/send-sms-code", call -> {
            call.json();
            return Reply.json(Wire.ok(true));
        }));
        routes.add(new Route("POST", "app-api/member/auth/sms-login", call -> signIn(call, state)));
        routes.add(new Route("POST", "app-api/member/auth/login", call -> signIn(call, state)));
        routes.add(new Route("POST", "app-api/member/auth/register", call -> signIn(call, state)));
        routes.add(new Route("POST", "app-api/member/auth/refresh-token", call -> refresh(call, state)));
        routes.add(new Route("POST", "app-api/member/auth/logout", call -> Reply.json(Wire.ok(true))));
    }

    private static Reply signIn(Call call, State state) {
        call.json();
        String key = State.sha256Hex(call.body);
        Map<String, Object> account;
        synchronized (state) {
            account = state.accounts.get(key);
            if (account == null) {
                account = state.newRecord();
                account.put("key", key);
                state.accounts.put(key, account);
            }
        }
        return Reply.json(Wire.ok(session(state, account)));
    }

    /** A refresh token issued earlier (in the body or the query) gets a new session; any other gets 401. */
    private static Reply refresh(Call call, State state) {
        List<Object> candidates = new java.util.ArrayList<>(call.json().values());
        candidates.addAll(call.query.values());
        Map<String, Object> account = null;
        synchronized (state) {
            for (Object value : candidates) {
                String accountKey = value instanceof String ? state.refreshTokens.remove(value) : null;
                if (accountKey != null) {
                    account = state.accounts.get(accountKey);
                    break;
                }
            }
        }
        if (account == null) {
            return Reply.json(Wire.error(401, "unknown refresh token"));
        }
        return Reply.json(Wire.ok(session(state, account)));
    }

    private static Json.Fields session(State state, Map<String, Object> account) {
        long expiresAt = System.currentTimeMillis() + TOKEN_LIFETIME_MS;
        String refreshToken = state.token();
        synchronized (state) {
            state.refreshTokens.put(refreshToken, (String) account.get("key"));
        }
        String analyticsToken = state.token();
        Json.Fields analytics = new Json.Fields()
                .add(Wire.URL, state.origin + "/" + ServiceRoutes.ANALYTICS_PATH)
                .add(Wire.ACCESS_TOKEN, analyticsToken)
                .add(Wire.EXPIRES_AT, expiresAt);
        return new Json.Fields()
                .add(Wire.ACCOUNT, account.get("id"))
                .add(Wire.ACCESS_TOKEN, state.token())
                .add(Wire.REFRESH_TOKEN, refreshToken)
                .add(Wire.EXPIRES_AT, expiresAt)
                .add(Wire.ANALYTICS_CONFIG, analytics);
    }
}
