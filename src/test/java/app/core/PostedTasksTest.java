package app.core;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.concurrent.TimeUnit;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

/**
 * Tasks posted to MainActivity, run on a MainActivity that is built but not created (its setup gate sends a created
 * one back to SplashActivity: SetupPrefs keeps its values under the hidden key "").
 */
@RunWith(RobolectricTestRunner.class)
public class PostedTasksTest {
    private final ArrayList<MainActivity> screens = new ArrayList<>();

    @After
    public void dropSessions() throws InterruptedException {
        PendingRegistry.sessions.clear();
        // The page loads a test started end within it.
        for (MainActivity main : screens) {
            finishLoads(main);
        }
    }

    private MainActivity screen() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).get();
        screens.add(main);
        return main;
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
        ActivityController<PlayerActivity> player = Robolectric.buildActivity(PlayerActivity.class, started).setup();
        player.recreate();
        assertFalse(player.get().isFinishing());
    }

    // Pull-to-refresh's busy predicates follow each section's own loading flag.
    @Test
    public void busyPredicatesFollowTheSectionsLoadingFlags() {
        MainActivity main = screen();
        assertFalse(new ConditionSupplier(main, 5).getAsBoolean());
        main.submitting = true;
        assertTrue(new ConditionSupplier(main, 5).getAsBoolean());

        assertFalse(new ConditionSupplier(main, 2).getAsBoolean());
        main.store = main.store.withPageState("", true);
        assertTrue(new ConditionSupplier(main, 2).getAsBoolean());

        assertFalse(new ConditionSupplier(main, 3).getAsBoolean());
        main.store = main.store.withSecondaryFilter("", "", true);
        assertTrue(new ConditionSupplier(main, 3).getAsBoolean());

        assertFalse(new ConditionSupplier(main, 1).getAsBoolean());
        main.prefs = main.prefs.withPlayWhenReady(false, true);
        assertTrue(new ConditionSupplier(main, 1).getAsBoolean());
    }

    // A result that arrives for an older sequence is dropped.
    @Test
    public void aStaleItemUpdateLeavesTheStateAsItIs() {
        MainActivity main = screen();
        main.deadline = 2;
        MediaSessionState before = main.prefs;
        new StateUpdateTask(main, 1, true, 7, null).run();
        assertSame(before, main.prefs);
    }

    // The entitlement's refusals become the page's error; other errors go to the search filter's line.
    @Test
    public void entitlementRefusalsAreThePagesErrorOthersTheFiltersLine() {
        MainActivity refused = screen();
        new ErrorTask(refused, new ConsentException(ConsentException.ErrorCode.NOT_ALLOWED, "no plan"), 1).run();
        assertTrue(refused.hasError);
        assertEquals("no plan", refused.statusMessage);

        MainActivity offline = screen();
        new ErrorTask(offline, new IOException("offline"), 1).run();
        assertFalse(offline.hasError);
        assertEquals("offline", offline.store.primaryFilter.target);
        assertFalse(offline.store.primaryFilter.sort);
    }

    // A restore (DialogButtonListener kind 0) asks to confirm; the confirmation runs the backup only for the current
    // request, while restoring, and only when the plan grants the feature.
    @Test
    public void theRestoreConfirmationNeedsTheCurrentRequestAndThePlansFeature() {
        MainActivity main = screen();
        new DialogButtonListener(main, 0).onClick(null, 0);
        assertTrue(main.restoring);
        AlertDialog confirmation = ShadowAlertDialog.getLatestAlertDialog();
        long before = main.requestId;

        new DialogClickListener(main, main.requestId + 1).onClick(null, 0);
        assertEquals(0, ShadowToast.shownToastCount());

        // The current request gets as far as the plan check; with no plan held the user is told and nothing runs.
        confirmation.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, ShadowToast.shownToastCount());
        assertTrue(main.restoring);
        assertEquals(before, main.requestId);
    }

    // A refresh loads the page's sections in the background. Signed out, the plan catalogue's sync resets the page
    // (DeferredAction2 kind 9); signed in, it stops where Request builds its client (ApiClient's route check) and the
    // page shows the failure (TaskRunnable4 kind 11). The item list stops at the ticket client (ResultTask kind 4).
    @Test
    public void aRefreshLoadsThePlanCatalogueAndTheItemListUpToTheirStops() throws InterruptedException {
        MainActivity signedOut = screen();
        signedOut.loader = new Object();
        signedOut.requestPage(true, false);
        assertTrue(signedOut.busy);
        finishLoads(signedOut);
        assertNull(signedOut.loader);
        assertTrue(signedOut.prefs.ended);
        assertFalse(signedOut.busy);

        MainActivity signedIn = screen();
        Checker session = AuthController.session(signedIn);
        session.store.edit().putString(session.tenantId, "token").commit();
        signedIn.requestPage(true, false);
        finishLoads(signedIn);
        assertTrue(signedIn.loader instanceof Request);
        assertTrue(signedIn.hasError);
        assertEquals("IllegalArgumentException", signedIn.statusMessage);
    }

    // A loaded item list keeps load-more on while the backend holds more items than the list (ConditionSupplier3 kind 0).
    @Test
    public void loadMoreStaysOnWhileTheBackendHoldsMoreItems() {
        MainActivity main = screen();
        ArrayList<FeedParser.Item> items = new ArrayList<>();
        items.add(new FeedParser.Item(1L, "ticket", 0, 0L, new ArrayList<>(), null, null));
        new ReloadTask(main, main.deadline, true, new FeedParser.ItemPage(items, 2), 1).run();
        assertTrue(new ConditionSupplier3(main, 0).getAsBoolean());
        new ReloadTask(main, main.deadline, true, new FeedParser.ItemPage(items, 1), 1).run();
        assertFalse(new ConditionSupplier3(main, 0).getAsBoolean());
    }

    private static void finishLoads(MainActivity main) throws InterruptedException {
        main.executor.shutdown();
        assertTrue(main.executor.awaitTermination(10, TimeUnit.SECONDS));
        shadowOf(Looper.getMainLooper()).idle();
    }

    // A finished refresh clears busy2; it starts the pending transfer only for the current request of the shown account.
    @Test
    public void aFinishedRefreshStartsThePendingTransferOnlyForTheCurrentRequest() {
        MainActivity main = screen();
        main.eventBus.key = "account";
        main.busy2 = true;
        new DeferredRefresh(main, new CacheResult.Info("account"), main.requestId + 1, "file", false).run();
        assertFalse(main.busy2);
        assertNull(main.currentPath);

        new DeferredRefresh(main, new CacheResult.Info("account"), main.requestId, "file", false).run();
        assertEquals("file", main.currentPath);
    }

    // A confirmed link ends the pause and loads the page again (a new request).
    @Test
    public void aConfirmedLinkEndsThePauseAndLoadsAgain() {
        MainActivity main = screen();
        main.paused = true;
        main.startedAt = 5L;
        long before = main.requestId;
        new TaskRunnable5(main, 1).run();
        assertFalse(main.paused);
        assertNull(main.startedAt);
        assertTrue(main.requestId > before);
    }

    // An account request that no longer holds (DeferredTask) resets the page: no load, loader, mode, retries or status.
    @Test
    public void anInvalidRequestResetsThePage() {
        MainActivity main = screen();
        main.busy = true;
        main.loader = new Object();
        main.mode = "mode";
        main.retryCount = 3;
        main.config2 = main.config2.withStatusAndPriority(3, "failed");
        new DeferredAction2(main, 9).run();
        assertFalse(main.busy);
        assertNull(main.loader);
        assertNull(main.mode);
        assertEquals(0, main.retryCount);
        assertNull(main.config2.status);
        assertEquals(3, main.config2.priority);
    }
}
