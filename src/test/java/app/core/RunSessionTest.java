package app.core;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.ViewGroup;
import android.widget.TextView;

import com.renvivel.android.R;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The run session's player. A session is granted here only by test code (PendingRegistry.register), as the backend's
 * leases stay refused.
 */
@RunWith(RobolectricTestRunner.class)
public class RunSessionTest {
    @After
    public void dropSessions() {
        PendingRegistry.sessions.clear();
    }

    private static Intent playerIntent(boolean tagged) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), PlayerActivity.class);
        if (tagged) {
            PlayerActivity.tagIntentWithToken(intent);
        }
        return intent;
    }

    /** The player opens only for the app's own tagged start, once, and only behind a granted session. */
    @Test
    public void playerOpensOnlyBehindAGrantedSession() {
        assertTrue(Robolectric.buildActivity(PlayerActivity.class, playerIntent(true)).create().get().isFinishing());

        PendingRegistry.register("app", new TokenVerifier.Claims("token", 1L, 2L));
        assertTrue(Robolectric.buildActivity(PlayerActivity.class, playerIntent(false)).create().get().isFinishing());
        Intent tagged = playerIntent(true);
        PlayerActivity player = Robolectric.buildActivity(PlayerActivity.class, tagged).create().get();
        assertFalse(player.isFinishing());
        assertEquals(player.getString(R.string.player_no_engine),
                ((TextView) ((ViewGroup) player.findViewById(android.R.id.content)).getChildAt(0)).getText().toString());
        assertTrue("the token is used once",
                Robolectric.buildActivity(PlayerActivity.class, tagged).create().get().isFinishing());

        PendingRegistry.unregister(0L, "app");
        assertTrue(Robolectric.buildActivity(PlayerActivity.class, playerIntent(true)).create().get().isFinishing());
    }
}
