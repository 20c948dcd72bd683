package app.core;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;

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

    /** Reading a support ticket's thread stops at ApiClient's route allow-list; the screen shows the failure. */
    @Test
    public void ticketReadFailureIsShownOnlyForTheCurrentRead() {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).get();
        activity.ticketVersion = 2;
        new ReadTask(activity, activity.requestId, activity.eventBus.key, 1001L, 1L).run();
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse("an older read is dropped", activity.hasError);

        new ReadTask(activity, activity.requestId, activity.eventBus.key, 1001L, 2L).run();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(activity.hasError);
        assertNull(activity.ticket);
    }

    /** A granted session (claims given here by test code) is registered and the player opened for the shown app. */
    @Test
    public void grantedSessionOpensThePlayerForTheShownAppOnly() {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).get();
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
        assertTrue(started.hasExtra(PlayerActivity.EXTRA_TOKEN));
    }
}
