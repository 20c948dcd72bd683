package app.core;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.os.Looper;


import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class AnalyticsTest {

    private static File noBackupFile(String name) {
        Context context = RuntimeEnvironment.getApplication();
        return new File(context.getNoBackupFilesDir(), name);
    }

    @Test
    public void batchesAreWrittenToTheNoBackupFolderAndKeptForTheSameConfig() throws Exception {
        File file = noBackupFile("events");
        EventStore store = new EventStore(file);
        store.append("config-a");
        assertTrue(store.add("b1", "{\"n\":1}"));
        assertTrue(store.add("b2", "{\"n\":2}"));
        assertTrue(Files.readString(file.toPath(), StandardCharsets.UTF_8).contains("b2"));

        EventStore reopened = new EventStore(file);
        reopened.append("config-a");
        assertEquals(2, reopened.pending.size());
        assertEquals("b1", reopened.pending.peek().id);
        assertEquals(EventStore.digest("{\"n\":1}"), reopened.pending.peek().value);

        reopened.append("config-b");
        assertTrue(reopened.pending.isEmpty());
    }

    @Test
    public void aBatchThatCannotBeWrittenIsNotQueued() {
        // The store's name is a hidden string: it gives "", which names the no-backup folder itself.
        EventStore store = new EventStore(noBackupFile(""));
        assertFalse(store.add("b1", "{}"));
        assertTrue(store.pending.isEmpty());
    }

    @Test
    public void clearDropsBatchesAndTheFile() {
        File file = noBackupFile("events");
        EventStore store = new EventStore(file);
        store.add("b1", "{}");
        store.clear();
        assertTrue(store.pending.isEmpty());
        assertFalse(file.exists());
    }

    @Test
    public void uploadRefusalsMapToRetryRejectOrStop() throws Exception {
        assertEquals(Uploader.Result.DEFAULT, Uploader.fromCode(429, new JSONObject()));
        assertEquals(Uploader.Result.DEFAULT, Uploader.fromCode(503, null));
        assertEquals(Uploader.Result.REJECTED, Uploader.fromCode(401, new JSONObject()));
        assertEquals(Uploader.Result.DISABLED, Uploader.fromCode(403, new JSONObject()));
        // The body's code (under a hidden key, "") wins over the HTTP status.
        assertEquals(Uploader.Result.DISABLED, Uploader.fromCode(200, new JSONObject().put("", 410)));
    }

    @Test
    public void serverClockTakesTheMidpointOfTheExchange() {
        ServerClock clock = new ServerClock();
        assertFalse(clock.sync(5_000_000L, 200L, 100L));
        assertFalse(clock.synced);
        assertTrue(clock.sync(5_000_000L, 100L, 300L));
        assertTrue(clock.synced);
        assertEquals(5_000_000L - 200L, clock.offset);
    }

    public static final class ExemptActivity extends Activity implements VerificationExempt {
    }

    @Test
    public void aShownActivityGoesToItsHostsVerificationClientUnlessExempt() {
        VerificationClient.instances.clear();
        Activity exempt = Robolectric.buildActivity(ExemptActivity.class).setup().get();
        HostConfig.fromContext(exempt);
        shadowOf(Looper.getMainLooper()).idle();
        VerificationClient client = VerificationClient.instances.get("127.0.0.1");
        assertNull(client.currentActivity.get());

        Activity shown = Robolectric.buildActivity(Activity.class).setup().get();
        HostConfig.fromContext(shown);
        HostConfig.fromContext(RuntimeEnvironment.getApplication());
        shadowOf(Looper.getMainLooper()).idle();
        assertSame(client, VerificationClient.instances.get("127.0.0.1"));
        assertEquals(1, VerificationClient.instances.size());
        assertSame(shown, client.currentActivity.get());
    }
}
