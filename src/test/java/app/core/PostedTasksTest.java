package app.core;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.Uri;
import android.os.Looper;

import java.io.File;
import java.io.IOException;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * Tasks posted to MainActivity, run on a MainActivity that is built but not created (its setup gate sends a created
 * one back to SplashActivity: SetupPrefs keeps its values under the hidden key "").
 */
@RunWith(RobolectricTestRunner.class)
public class PostedTasksTest {
    @After
    public void dropSessions() {
        PendingRegistry.sessions.clear();
    }

    private static MainActivity screen() {
        return Robolectric.buildActivity(MainActivity.class).get();
    }

    /** Reading a support ticket's thread stops at ApiClient's route allow-list; the screen shows the failure. */
    @Test
    public void ticketReadFailureIsShownOnlyForTheCurrentRead() {
        MainActivity activity = screen();
        activity.ticketVersion = 2;
        new ReadTask(activity, activity.requestId, activity.eventBus.key, 1001L, 1L).run();
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse("an older read is dropped", activity.hasError);

        new ReadTask(activity, activity.requestId, activity.eventBus.key, 1001L, 2L).run();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(activity.hasError);
        assertNull(activity.ticket);
    }

    /** Checking a removed app deletes its files; recording the outcome stops at the journal's hidden digest name. */
    @Test
    public void removedAppsFilesAreDeletedBeforeTheOutcomeStopsAtTheJournal() throws IOException {
        MainActivity activity = screen();
        CacheResult.Info account = new CacheResult.Info("https://127.0.0.1:18443", "1", "accounts/a");
        activity.eventBus.key = account.path;
        activity.currentPath = "com.example.app";
        for (File root : AppPaths.getVersionRoot(activity, "com.example.app")) {
            assertTrue(new File(root, "data").mkdirs());
        }
        assertFalse(activity.isNameFree("com.example.app"));

        assertThrows(AssertionError.class,
                () -> new VerifyTask(activity, account, activity.requestId, "com.example.app", 1L).run());
        assertTrue(activity.isNameFree("com.example.app"));
        assertFalse(activity.hasError);
    }

    /** Copying a snapshot to a URI stops at the snapshot store's hidden tag pattern; the screen shows the failure. */
    @Test
    public void snapshotCopyStopsAtTheStoresHiddenTagPattern() {
        MainActivity activity = screen();
        activity.eventBus.key = "app";
        Uri target = Uri.fromFile(new File(activity.getCacheDir(), "copy.zip"));
        new CopyToUriTask(activity, activity.requestId, "other", "games", 4812, target, "snapshot").run();
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse("not the shown key", activity.hasError);

        new CopyToUriTask(activity, activity.requestId, "app", "games", 4812, target, "snapshot").run();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(activity.hasError);
        assertFalse(new File(activity.getCacheDir(), "copy.zip").exists());
    }

    /** A refused session request is reported on the page only while its key is the shown one. */
    @Test
    public void refusedSessionRequestIsReportedForTheShownKeyOnly() {
        MainActivity activity = screen();
        activity.eventBus.key = "app";
        Request request = Request.fromContext(activity);
        ApiException.Credentials credentials = new ApiException.Credentials(ApiException.RequestInfo.MEDIA, 1L, null);

        new SendTask(activity, activity.requestId, request, "target", credentials, ApiException.RequestInfo.MEDIA,
                null, null, "other").run();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("", activity.eventBus.subtitle);

        new SendTask(activity, activity.requestId, request, "target", credentials, ApiException.RequestInfo.MEDIA,
                null, null, "app").run();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(activity.eventBus.subtitle, activity.eventBus.subtitle.startsWith("MEDIA"));
    }

    /** Starting a run session stops before the account lease (the backend clients stop at the route allow-list). */
    @Test
    public void runSessionStartStopsWithoutASession() {
        MainActivity activity = screen();
        new DeferredUploadTask(activity, activity.requestId, null, Request.fromContext(activity), "target", 1L, "app")
                .run();
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(PendingRegistry.hasSessions());
        assertTrue(activity.hasError);
        assertNull(shadowOf(activity).getNextStartedActivity());
    }

    /** A granted session (claims given here by test code) is registered and the player opened for the shown app. */
    @Test
    public void grantedSessionOpensThePlayerForTheShownAppOnly() {
        MainActivity activity = screen();
        activity.eventBus.key = "app";
        ApiException.Response response = new ApiException.Response(9L, "token", "secret", 1L, 2L);
        TokenVerifier.Claims claims = new TokenVerifier.Claims("token", 1L, 2L);

        new DispatchRunnable(activity, null, "other", claims, response, activity.requestId, 1).run();
        assertFalse(PendingRegistry.hasSessions());
        assertNull(shadowOf(activity).getNextStartedActivity());

        new DispatchRunnable(activity, null, "app", claims, response, activity.requestId, 1).run();
        assertTrue(PendingRegistry.hasSessions());
        Intent started = shadowOf(activity).getNextStartedActivity();
        assertEquals(PlayerActivity.class.getName(), started.getComponent().getClassName());
    }
}
