/*
 * Backend stand-in (stubs/server), not part of the app: the service side of the app's backend, rebuilt small.
 * Analytics intake (the upload URL is handed to the app in the sign-in reply's analytics config), the per-host
 * signing token (FontTokenClient) and the security verification (VerificationClient). Their paths are hidden in the
 * app, so the paths here are the stand-in's own, for the app's interfaces to use. Everything lives in memory.
 */
package app.stub.server;

import app.stub.server.StubServer.Call;
import app.stub.server.StubServer.Reply;
import app.stub.server.StubServer.Route;

import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

final class ServiceRoutes {
    static final String ANALYTICS_PATH = "app-api/vm/analytics/events";
    private static final int KEPT_BATCHES = 100;

    private ServiceRoutes() {
    }

    static void register(List<Route> routes, State state) {
        routes.add(new Route("POST", ANALYTICS_PATH, call -> analytics(call, state)));
        routes.add(new Route("POST", "app-api/vm/signing/token", call -> signingToken(call, state)));
        routes.add(new Route("POST", "app-api/vm/security/verify", call -> verify(call, state)));
    }

    /** Keeps the batch (a JSON object) and answers with its id, size and SHA-256. */
    private static Reply analytics(Call call, State state) {
        call.json();
        if (call.body.length == 0) {
            throw new StubServer.BadRequest("empty analytics batch");
        }
        Map<String, Object> batch = state.newRecord();
        batch.put("size", call.body.length);
        batch.put("sha256", State.sha256Hex(call.body));
        batch.put("body", call.body);
        synchronized (state) {
            state.analyticsBatches.addLast(batch);
            while (state.analyticsBatches.size() > KEPT_BATCHES) {
                state.analyticsBatches.removeFirst();
            }
        }
        return Reply.json(Wire.ok(new Json.Fields().add(Wire.ID, batch.get("id")).add(Wire.SIZE, batch.get("size"))
                .add(Wire.SHA256, batch.get("sha256")).add(Wire.CREATED_AT, batch.get("createdAt"))));
    }

    /** Issues a fresh signing token for the host the request names; it replaces that host's earlier one. */
    private static Reply signingToken(Call call, State state) {
        String host = call.header("Host");
        long lifetime = State.number(state.object("signing"), "lifetimeSeconds");
        long now = System.currentTimeMillis();
        Map<String, Object> token = new LinkedHashMap<>();
        token.put("token", state.token());
        token.put("lifetime", lifetime);
        token.put("expiresAt", now + lifetime * 1000L);
        synchronized (state) {
            state.signingTokens.put(host, token);
        }
        return Reply.json(Wire.ok(new Json.Fields().add(Wire.ACCESS_TOKEN, token.get("token"))
                .add(Wire.LIFETIME, lifetime).add(Wire.EXPIRES_AT, token.get("expiresAt"))));
    }

    /** Records the verification request and answers with a verification id bound to its body's SHA-256. */
    private static Reply verify(Call call, State state) {
        call.json();
        long lifetime = State.number(state.object("verification"), "lifetimeSeconds");
        Map<String, Object> record = state.newRecord();
        record.put("sha256", State.sha256Hex(call.body));
        record.put("expiresAt", System.currentTimeMillis() + lifetime * 1000L);
        synchronized (state) {
            state.verifications.put((Long) record.get("id"), record);
        }
        return Reply.json(Wire.ok(new Json.Fields().add(Wire.ID, record.get("id"))
                .add(Wire.SHA256, record.get("sha256")).add(Wire.EXPIRES_AT, record.get("expiresAt"))));
    }
}
