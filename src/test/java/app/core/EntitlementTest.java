package app.core;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;

import app.stub.server.StubServer;

import java.io.IOException;
import java.time.Duration;
import java.util.Arrays;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Set;

import okhttp3.HttpUrl;
import okhttp3.OkHttpClient;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowSystemClock;
import retrofit2.Retrofit;

@RunWith(RobolectricTestRunner.class)
public class EntitlementTest {
    private final Application context = RuntimeEnvironment.getApplication();

    /** A state built here, by test code only. */
    private static SessionConfig state(SessionConfig.ConfigType type, long issuedAt, Long deadline, Integer limit) {
        return new SessionConfig(1, type, issuedAt, "2026-12-16", "UTC", deadline, limit, true, true, true, 60L,
                Collections.singletonMap("feature", SessionConfig.ConfigMode.GRANTED));
    }

    private ExpiryStore store() {
        SharedPreferences prefs = context.getSharedPreferences("entitlement-test", Context.MODE_PRIVATE);
        return new ExpiryStore(prefs, new ElapsedClock(), new ElapsedRealtimeSupplier(), "host\n1\n",
                new SessionStoreListener(AccountSession.getInstance(context)));
    }

    private static ConsentException.ErrorCode refusal(Runnable gate) {
        return assertThrows(ConsentException.class, gate::run).code;
    }

    private void signIn() {
        context.getSharedPreferences("session_127.0.0.1", Context.MODE_PRIVATE).edit().putString("1", "token").commit();
    }

    // Gates: with no entitlement each refuses with its own reason.
    @Test
    public void withoutEntitlementEveryGateRefuses() {
        AccountSession session = AccountSession.getInstance(context);
        assertEquals(SessionConfig.ConfigType.DEFAULT, session.getState().type);
        assertEquals(ConsentException.ErrorCode.NOT_ALLOWED, refusal(() -> session.requireAllowed(null)));
        assertEquals(ConsentException.ErrorCode.NOT_ALLOWED, refusal(() -> session.requireBlocked("feature")));
        assertEquals(ConsentException.ErrorCode.NOT_ALLOWED, refusal(() -> session.setStatus("feature", null)));
        assertThrows(IllegalStateException.class, () -> session.requireEnabled("feature"));
        assertThrows(IllegalStateException.class, () -> session.requireSupported("feature"));
        assertThrows(IllegalStateException.class, () -> new StatusTask2(session, "feature", 1).run());
        assertEquals(0L, session.getRemainingMillis());
        assertEquals(ConsentException.ErrorCode.NO_SESSION, refusal(session::checkSession));
        assertEquals(ConsentException.ErrorCode.NO_SESSION, refusal(session::beginSession));
        assertFalse(session.clockState.enabled);
    }

    @Test
    public void signedInAccountWithoutStoredEntitlementIsStillRefused() {
        signIn();
        AccountSession session = AccountSession.getInstance(context);
        assertEquals(SessionConfig.ConfigType.FALLBACK, session.getState().type);
        assertTrue(session.fetchAdId().endsWith("127.0.0.1/1"));
        assertEquals(SessionConfig.ConfigType.FALLBACK, session.getStateFor("feature").type);
        assertEquals(ConsentException.ErrorCode.NOT_ALLOWED, refusal(() -> session.requireAllowed("feature")));
        assertEquals(ConsentException.ErrorCode.NO_SESSION, refusal(session::checkSession));
    }

    // Lease: the licence stand-in refuses the renewal, and the feature stays locked.
    @Test
    public void refusedLeaseRenewalLeavesTheFeatureLocked() throws IOException {
        signIn();
        HostConfig config = HostConfig.fromContext(context);
        ResultWrapper credentials = new ResultWrapper(Request.create(context, config,
                new Checker(context, ((HttpUrl) config.origin).host(), (String) config.tenantId)));
        try (StubServer.Handle server = StubServer.start(0)) {
            LeaseApi api = new Retrofit.Builder().baseUrl(HttpUrl.get(server.origin())).client(new OkHttpClient())
                    .build().create(LeaseApi.class);
            Validators.ValidationException refused = assertThrows(Validators.ValidationException.class,
                    new ApiRequester(api, credentials)::fetchWithRetry);
            assertEquals(403, refused.code);
        }
        AccountSession session = AccountSession.getInstance(context);
        assertEquals(ConsentException.ErrorCode.NOT_ALLOWED, refusal(() -> session.requireAllowed("feature")));
        assertEquals(ConsentException.ErrorCode.NO_SESSION, refusal(session::checkSession));
    }

    // Run session: with no run lease the stand-in refuses the instance link, and the app's client throws.
    @Test
    public void instanceLinkIsRefusedWithoutRunLease() throws IOException {
        HostConfig config = HostConfig.fromContext(context);
        ResultWrapper credentials = new ResultWrapper(Request.create(context, config,
                new Checker(context, ((HttpUrl) config.origin).host(), (String) config.tenantId)));
        try (StubServer.Handle server = StubServer.start(0)) {
            BlobClient.LinkApi api = new Retrofit.Builder().baseUrl(HttpUrl.get(server.origin())).client(new OkHttpClient())
                    .build().create(BlobClient.LinkApi.class);
            BlobClient blobs = new BlobClient(api, credentials);
            assertEquals(403, assertThrows(TokenVerifier.TokenException.class, () -> blobs.requestLink(1L, "", "k1")).code);
            assertEquals(404, assertThrows(TokenVerifier.TokenException.class, () -> blobs.requestLink(999_999L, "", "k2")).code);
        }
        // The app's own client stops earlier, at the route allow-list (its entries are hidden strings).
        assertThrows(IllegalArgumentException.class, () -> BlobClient.create(context));
    }

    // Usage time: DailyUsageStore adds boot-clock time only while a session runs.
    @Test
    public void dailyUsageCountsOnlyRunningTime() {
        DailyUsageStore usage = new DailyUsageStore(context.getSharedPreferences("usage-test", Context.MODE_PRIVATE),
                new ElapsedRealtimeSupplier());
        usage.enabled = true;
        usage.lastElapsedMillis = usage.clock.getAsLong();
        ShadowSystemClock.advanceBy(Duration.ofSeconds(5));
        usage.flushElapsed();
        assertEquals(5000L, usage.getStoredTotal());
        usage.enabled = false;
        ShadowSystemClock.advanceBy(Duration.ofSeconds(7));
        usage.flushElapsed();
        assertEquals(5000L, usage.getStoredTotal());
    }

    @Test
    public void limitIsEnforcedAgainstTheRemainingBudget() {
        SessionConfig account = state(SessionConfig.ConfigType.ACCOUNT, 1L, null, 10);
        AccountSession.enforceLimit(account, 9, 60_000L);
        assertEquals(ConsentException.ErrorCode.LIMIT_EXCEEDED, refusal(() -> AccountSession.enforceLimit(account, 10, 60_000L)));
        // A used-up time budget caps an account's limit at 0.
        assertEquals(ConsentException.ErrorCode.LIMIT_EXCEEDED, refusal(() -> AccountSession.enforceLimit(account, 0, 0L)));
        // Other kinds keep their own limit whatever the budget; no limit lets any count through.
        SessionConfig stored = state(SessionConfig.ConfigType.STORED, 1L, null, 10);
        AccountSession.enforceLimit(stored, 9, 0L);
        AccountSession.enforceLimit(state(SessionConfig.ConfigType.STORED, 1L, null, null), Integer.MAX_VALUE, 0L);
        assertThrows(IllegalArgumentException.class, () -> AccountSession.enforceLimit(account, -1, 60_000L));
    }

    // Plan windows: durations of the targets active now are summed.
    @Test
    public void windowSumsActiveTargets() {
        long now = MathUtils.parseTime("2026-12-16T12:00:00Z");
        Set<String> none = Collections.emptySet();
        ConfigParser.Target2 running = new ConfigParser.Target2("2026-12-01T00:00:00Z", "2027-01-01T00:00:00", 3_600_000L, null, null, none);
        ConfigParser.Target2 open = new ConfigParser.Target2(null, null, 1_000L, null, null, none);
        ConfigParser.Target2 future = new ConfigParser.Target2("2026-12-17T00:00:00Z", null, 5L, null, null, none);
        ConfigParser.Target2 ended = new ConfigParser.Target2(null, "2026-12-16T12:00:00Z", 5L, null, null, none);
        ConfigParser.Target2 unreadable = new ConfigParser.Target2("soon", null, 5L, null, null, none);
        assertEquals(3_601_000L, WindowSummer.sumActiveDurations(
                new ConfigParser.Bundle2("", Arrays.asList(running, open, future, ended, unreadable)), now));
        // No duration and no priority: unlimited; sums saturate.
        ConfigParser.Target2 unlimited = new ConfigParser.Target2(null, null, null, 1L, null, none);
        assertEquals(Long.MAX_VALUE, WindowSummer.sumActiveDurations(new ConfigParser.Bundle2("", Arrays.asList(open, unlimited)), now));
        ConfigParser.Target2 huge = new ConfigParser.Target2(null, null, Long.MAX_VALUE, null, null, none);
        assertEquals(Long.MAX_VALUE, WindowSummer.sumActiveDurations(new ConfigParser.Bundle2("", Arrays.asList(open, huge)), now));
        assertEquals(0L, WindowSummer.sumActiveDurations(new ConfigParser.Bundle2("other", Arrays.asList(running)), now));
        assertFalse(WindowSummer.isActiveAt(null, now));
    }

    // Stored entitlement: nothing stored gives a state that grants nothing; DEFAULT is never stored.
    @Test
    public void expiryStoreRefusesWhatItDoesNotHold() {
        ExpiryStore store = store();
        assertEquals(SessionConfig.ConfigType.DEFAULT, store.resolve(null).type);
        assertEquals(SessionConfig.ConfigType.FALLBACK, store.resolve("account").type);
        assertNull(store.load("account"));
        assertNull(store.load(null));
        SessionConfig looked = store.lookup("account", "feature", 1L);
        assertEquals(SessionConfig.ConfigType.FALLBACK, looked.type);
        assertEquals(SessionConfig.ConfigMode.DENIED, looked.modeFor("feature"));
        assertEquals(1L, store.remainingAllowance("account"));
        assertThrows(IllegalArgumentException.class, () -> store.save(SessionConfig.empty(SessionConfig.ConfigType.DEFAULT),
                "account", 0L, null, new LinkedHashMap<>(), new LinkedHashMap<>(), false));
    }

    /** The deadline is judged by the later of the wall clock and the issue time, so a set-back clock gains nothing. */
    @Test
    public void clockMovedBackBeforeTheIssueTimeDoesNotReviveAnEntitlement() {
        ExpiryStore store = store();
        long now = System.currentTimeMillis();
        long issuedAt = now + Duration.ofDays(1).toMillis();
        SessionConfig issued = state(SessionConfig.ConfigType.STORED, issuedAt, now + Duration.ofHours(1).toMillis(), null);
        assertTrue(store.computeDeadline("", issued) >= issuedAt);
        assertTrue(store.computeDeadline("", issued) >= issued.deadline);
        SessionConfig passed = state(SessionConfig.ConfigType.STORED, 1L, now - 1L, null);
        assertTrue(store.computeDeadline("", passed) >= passed.deadline);
    }

    // Entitlement format: strict version 1, bounded size.
    @Test
    public void configJsonRefusesOtherVersionsAndOversizedText() throws Exception {
        assertThrows(IllegalArgumentException.class, () -> ConfigJson.fromJson(new JSONObject().put("", 2)));
        StringBuilder big = new StringBuilder();
        for (int i = 0; i < 70_000; i++) {
            big.append('x');
        }
        assertThrows(IllegalArgumentException.class, () -> ConfigJson.fromJson(new JSONObject().put("", big.toString())));
        assertThrows(IllegalArgumentException.class, () -> ConfigJson.fromJson(null));
        // Its field names are hidden (""), so even its own output can't be read back: a store keeps nothing.
        String written = ConfigJson.toJson(state(SessionConfig.ConfigType.STORED, 1L, null, null));
        assertThrows(IllegalArgumentException.class, () -> ConfigJson.fromJson(new JSONObject(written)));
    }

    // Run-lease claims: only a well-formed signed token and positive times pass.
    @Test
    public void tokenClaimsRefuseMalformedValues() {
        assertThrows(TokenVerifier.TokenException.class, () -> TokenVerifier.verifyToken("not-a-token"));
        assertThrows(TokenVerifier.TokenException.class, () -> TokenVerifier.verifyToken(42));
        assertThrows(TokenVerifier.TokenException.class, () -> TokenVerifier.buildClaims(1L, 2L, "", "a.b.c"));
        assertThrows(TokenVerifier.TokenException.class, () -> TokenVerifier.requireLong("t", 1.5));
        assertThrows(TokenVerifier.TokenException.class, () -> TokenVerifier.requireLong("t", 0));
        assertEquals(1_000L, TokenVerifier.requireTimestamp("t", "1970-01-01T00:00:01"));
        assertThrows(TokenVerifier.TokenException.class, () -> TokenVerifier.requireTimestamp("t", "yesterday"));
        assertEquals(-1, assertThrows(TokenVerifier.TokenException.class, () -> TokenVerifier.parseJson("{")).code);
    }
}
