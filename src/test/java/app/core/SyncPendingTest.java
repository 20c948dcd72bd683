package app.core;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.job.JobInfo;
import android.app.job.JobScheduler;
import android.content.ComponentName;
import android.net.ConnectivityManager;
import android.net.NetworkCapabilities;
import android.os.Looper;

import java.io.File;
import java.io.IOException;

import app.stub.server.StubServer;
import okhttp3.HttpUrl;
import okhttp3.OkHttpClient;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNetworkCapabilities;
import retrofit2.Retrofit;

@RunWith(RobolectricTestRunner.class)
public class SyncPendingTest {
    private final Application app = RuntimeEnvironment.getApplication();
    private final Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
    private final JobScheduler scheduler = app.getSystemService(JobScheduler.class);

    private static void drainSyncExecutor() throws Exception {
        SyncJobService.executor.submit(() -> { }).get();
    }

    /** The setup flag reads as incomplete (its two hidden keys are the same ""), so scheduleIfNeeded cancels the job. */
    @Test
    public void scheduleIfNeededCancelsTheSyncJobWhileSetupReadsIncomplete() {
        SetupPrefs.markAllSetupComplete(activity);
        scheduler.schedule(new JobInfo.Builder(5002753, new ComponentName(app, SyncJobService.class))
                .setRequiredNetworkType(JobInfo.NETWORK_TYPE_ANY).build());

        SyncJobService.scheduleIfNeeded(activity);

        assertFalse(SetupPrefs.hasCompletedSetup(app));
        assertNull(scheduler.getPendingJob(5002753));
    }

    /** A started job runs SyncRunnable off the main thread; JobFinishTask ends it, asking again while the pack is pending. */
    @Test
    public void syncRunFinishesTheJobAndAsksForARetryWhileWorkIsPending() throws Exception {
        SyncJobService service = Robolectric.buildService(SyncJobService.class).create().get();

        assertTrue(service.onStartJob(null));
        drainSyncExecutor();
        shadowOf(Looper.getMainLooper()).idle();

        assertTrue(SyncJobService.getStateStore(app).hasPendingWork());
        assertTrue(shadowOf(service).getIsJobFinished());
        assertTrue(shadowOf(service).getIsRescheduleNeeded());
    }

    /** A job stopped before its run reports back is not finished by JobFinishTask (the system already ended it). */
    @Test
    public void aStoppedSyncJobIsNotFinishedAgain() throws Exception {
        SyncJobService service = Robolectric.buildService(SyncJobService.class).create().get();

        service.onStartJob(null);
        drainSyncExecutor();
        service.onStopJob(null);
        shadowOf(Looper.getMainLooper()).idle();

        assertFalse(shadowOf(service).getIsJobFinished());
    }

    private static PageFetcher fetcher(StubServer.Handle server, Activity activity) {
        // The device is online: its active network has internet access.
        ConnectivityManager connectivity = activity.getSystemService(ConnectivityManager.class);
        NetworkCapabilities online = ShadowNetworkCapabilities.newInstance();
        shadowOf(online).addCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET);
        shadowOf(connectivity).setNetworkCapabilities(connectivity.getActiveNetwork(), online);
        DeviceTemplateApi api = new Retrofit.Builder().baseUrl(HttpUrl.get(server.origin()))
                .client(new OkHttpClient()).build().create(DeviceTemplateApi.class);
        QueryRunner runner = new QueryRunner(activity);
        return new PageFetcher(api, new ResultWrapper(runner.repository), new DispatchingCondition(1, runner));
    }

    private static ResponseParser.AppConfig template(long maxSize) {
        return new ResponseParser.AppConfig(1, 2, 1, "generic-tablet", "", "", "", "", maxSize, "tablet",
                "", "Generic tablet", "", "", "", 0);
    }

    /** The list is asked page by page from the backend stand-in; reading a page stops at the hidden JSON names. */
    @Test
    public void templateListIsFetchedFromTheBackendAndStopsAtTheHiddenJsonNames() throws Exception {
        try (StubServer.Handle server = StubServer.start(0)) {
            PageFetcher fetcher = fetcher(server, activity);

            assertThrows(IOException.class, fetcher::fetchAllPages);
            assertEquals("[GET /app-api/vm/device-templates -> 200]", server.requests().toString());
        }
    }

    /** A download is refused before it reaches the cache: the archive's content type is not one the app accepts. */
    @Test
    public void templateDownloadIsRefusedByContentTypeAndNeverStored() throws Exception {
        try (StubServer.Handle server = StubServer.start(0)) {
            PageFetcher fetcher = fetcher(server, activity);
            File dir = new File(app.getCacheDir(), "templates");
            TemplateArchiveCache cache = new TemplateArchiveCache(dir);

            assertThrows(IOException.class, () -> fetcher.download(template(1 << 20), cache));
            assertEquals("[GET /app-api/vm/device-templates/1/2/archive -> 200]", server.requests().toString());
            assertFalse(dir.exists());
            // An inactive template (no size allowance) is not even asked for.
            assertThrows(IOException.class, () -> fetcher.download(template(0), cache));
            assertEquals(1, server.requests().size());
        }
    }

}
