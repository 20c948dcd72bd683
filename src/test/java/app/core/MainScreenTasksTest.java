package app.core;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import java.io.IOException;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * Rules of the work posted to MainActivity (its UI continuations and dialog buttons).
 * The screen is built without onCreate (whose setup gate sends the user back to SplashActivity).
 */
@RunWith(RobolectricTestRunner.class)
public class MainScreenTasksTest {

    private static MainActivity screen() {
        return Robolectric.buildActivity(MainActivity.class).get();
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

    // The backup runs only for the current request, while restoring, and only when the plan grants the feature.
    @Test
    public void theBackupConfirmationNeedsTheCurrentRequestAndThePlansFeature() {
        MainActivity main = screen();
        main.restoreBackup();
        assertTrue(main.restoring);
        long before = main.requestId;

        new DialogClickListener(main, main.requestId + 1).onClick(null, 0);
        new DialogClickListener(main, main.requestId).onClick(null, 0);

        assertTrue(main.restoring);
        assertEquals(before, main.requestId);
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
}
