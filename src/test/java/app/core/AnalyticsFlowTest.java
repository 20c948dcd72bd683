package app.core;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import android.app.Activity;
import android.app.Application;
import android.os.SystemClock;

import app.stub.server.StubServer;

import java.io.IOException;
import java.util.concurrent.TimeUnit;

import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.RequestBody;
import okhttp3.Response;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

/*
 * Analytics through its own entry points.
 * Every JSON key of the app is a hidden string that gives "", so a config is {"": value}: its expiry
 * and every other field read that one value.
 */
@RunWith(RobolectricTestRunner.class)
public class AnalyticsFlowTest {
    private Application app;
    private Analytics analytics;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        Analytics.instance = null;
        analytics = Analytics.getInstance(app);
        long elapsed = analytics.serverClock.source.getAsLong();
        analytics.serverClock.sync(System.currentTimeMillis(), elapsed, elapsed);
    }

    @After
    public void tearDown() {
        analytics.scheduler.shutdownNow();
        analytics.executor.shutdownNow();
        Analytics.instance = null;
    }

    private void drain() throws Exception {
        analytics.scheduler.submit(() -> { }).get(5, TimeUnit.SECONDS);
    }

    private JSONObject configValidFor(long millis) throws Exception {
        return new JSONObject().put("", analytics.serverClock.now() + millis);
    }

    @Test
    public void eventsAreDroppedWithoutAConfig() throws Exception {
        for (int i = 0; i < 3; i++) {
            Analytics.trackEvent(app, "t", "n", "v", null);
        }
        drain();
        assertEquals(0, analytics.queue.length());
    }

    @Test
    public void eventsAreDroppedWithAnExpiredConfigAndTickStopsTracking() throws Exception {
        analytics.config = configValidFor(-1000L);
        Analytics.trackEvent(app, "t", "n", "v", null);
        drain();
        assertEquals(0, analytics.queue.length());
        analytics.tick();
        assertTrue(analytics.disabled);
    }

    @Test
    public void thirtyEventsMakeABatchThatTheHiddenStoreNameCannotTake() throws Exception {
        analytics.config = configValidFor(3_600_000L);
        for (int i = 0; i < 30; i++) {
            Analytics.trackEvent(app, "t", "n", "v", null);
        }
        drain();
        assertEquals(30, analytics.queue.length());
        analytics.tick();
        // flushBatch tried the store; its file name is hidden ("") and names the no-backup folder.
        assertEquals(app.getNoBackupFilesDir(), analytics.eventStore.file);
        assertTrue(analytics.eventStore.pending.isEmpty());
        assertEquals(30, analytics.queue.length());
    }

    @Test
    public void anActivityRunStartsOnResumeAndEndsOnPause() throws Exception {
        analytics.config = configValidFor(3_600_000L);
        ActivityController<Activity> controller = Robolectric.buildActivity(Activity.class).setup();
        drain();
        assertTrue(analytics.sessionActive);
        assertTrue(analytics.timeline.active);
        // The screen name is hidden (""), the same as no screen: the run's header and start are the events.
        assertEquals(2, analytics.queue.length());

        SystemClock.sleep(1000);
        controller.pause();
        drain();
        assertFalse(analytics.sessionActive);
        // The screen time and the run's duration.
        assertEquals(4, analytics.queue.length());
    }

    @Test
    public void aRefusedUploadBacksOffAndARejectedOneIsRetriedOnceAfterAClockSync() throws Exception {
        JSONObject config = configValidFor(3_600_000L);
        analytics.config = config;
        EventStore.CallbackInfo job = new EventStore.CallbackInfo("b1", "d", "{}");
        analytics.eventStore.pending.add(job);
        long gen = analytics.generation.get();

        // MultiTask hands a 429 or 5xx back with a 30 s delay.
        analytics.requestInFlight = true;
        Analytics.onUploadDone(analytics, gen, config, false, job, 30_000L, Uploader.Result.DEFAULT,
                null, 0L, 0L);
        assertFalse(analytics.requestInFlight);
        assertTrue(analytics.nextRetryTime >= SystemClock.elapsedRealtime() + 29_000L);
        analytics.tick();
        assertFalse(analytics.requestInFlight);
        assertEquals(job, analytics.eventStore.pending.peek());

        long sent = analytics.serverClock.source.getAsLong();
        JSONObject refusal = new JSONObject().put("", System.currentTimeMillis() + 60_000L);
        Analytics.onUploadDone(analytics, gen, config, false, job, 15_000L, Uploader.Result.REJECTED,
                refusal, sent, sent);
        assertEquals("b1", analytics.retryKey);
        assertEquals(0L, analytics.nextRetryTime);
        assertFalse(analytics.disabled);

        Analytics.onUploadDone(analytics, gen, config, false, job, 15_000L, Uploader.Result.REJECTED,
                refusal, sent, sent);
        assertTrue(analytics.disabled);
    }

    @Test
    public void aTakenUploadLeavesTheStoreAndStaleResultsAreIgnored() throws Exception {
        JSONObject config = configValidFor(3_600_000L);
        analytics.config = config;
        EventStore.CallbackInfo job = new EventStore.CallbackInfo("b1", "d", "{}");
        analytics.eventStore.pending.add(job);

        Analytics.onUploadDone(analytics, analytics.generation.get() - 1, config, true, job, 0L,
                Uploader.Result.DEFAULT, null, 0L, 0L);
        assertEquals(job, analytics.eventStore.pending.peek());

        Analytics.onUploadDone(analytics, analytics.generation.get(), config, true, job, 0L,
                Uploader.Result.DEFAULT, null, 0L, 0L);
        assertNull(analytics.eventStore.pending.peek());
    }

    @Test
    public void clearDataDropsTheConfigAndQueuedEvents() throws Exception {
        analytics.config = configValidFor(3_600_000L);
        Analytics.trackEvent(app, "t", "n", "v", null);
        drain();
        assertEquals(1, analytics.queue.length());
        Analytics.clearData(app);
        drain();
        assertNull(analytics.config);
        assertEquals(0, analytics.queue.length());
    }

    @Test
    public void theSignerRefusesTheUploadBeforeItLeaves() throws Exception {
        try (StubServer.Handle server = StubServer.start(0)) {
            HostPolicy.allowedHosts.add("127.0.0.1");
            okhttp3.Request upload = new okhttp3.Request.Builder()
                    .url(server.origin() + "/app-api/vm/analytics/events")
                    .tag(JSONObject.class, configValidFor(3_600_000L))
                    .post(RequestBody.create("{\"batch\":1}", MediaType.get("application/json")))
                    .build();
            try {
                analytics.httpClient.newCall(upload).execute().close();
                fail();
            } catch (IOException expected) {
                // Its allowed path and method are hidden strings ("").
            }
            assertTrue(server.requests().isEmpty());

            // The intake itself takes the batch.
            try (Response response = new OkHttpClient().newCall(upload).execute()) {
                assertEquals(200, response.code());
            }
            assertEquals(1, server.requests().size());
        }
    }
}
