package app.core;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Application;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.renvivel.android.R;

import java.io.File;
import java.io.IOException;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.TreeSet;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class SyncTest {
    private final Application app = RuntimeEnvironment.getApplication();
    private final Activity activity = Robolectric.buildActivity(Activity.class).setup().get();

    private static ResponseParser.AppConfig template(long maxSize) {
        return new ResponseParser.AppConfig(1, 2, 1, "generic-tablet", "", "", "", "", maxSize, "tablet",
                "", "Generic tablet", "", "", "", 0);
    }

    /** A template source that fails its list and hands a download to the cache it is given. */
    private static final class Source implements ReportScreen.Loader {
        @Override
        public ResponseParser.ConfigBatch loadBatch() throws IOException {
            throw new IOException("list unavailable");
        }

        @Override
        public void download(ResponseParser.AppConfig config, TemplateArchiveStore file) throws IOException {
            file.store(config, new byte[]{1, 2, 3, 4});
        }
    }

    /** The cache itself refuses a key its (hidden) key pattern doesn't match, so nothing is stored. */
    @Test
    public void diskCacheRefusesKeysOutsideItsPattern() {
        TemplateArchiveCache cache = new TemplateArchiveCache(new File(app.getCacheDir(), "templates"));

        assertThrows(IOException.class, () -> cache.store(template(4), new byte[]{1, 2, 3, 4}));
    }

    /** The template screen: a failed load shows its error and lets the user retry; a row's failed download re-enables it. */
    @Test
    public void templateScreenShowsLoadAndDownloadFailures() {
        ReportScreen screen = new ReportScreen(new Source(),
                new TemplateArchiveCache(new File(app.getCacheDir(), "templates")), Runnable::run, null);
        LinearLayout list = new LinearLayout(activity);
        TextView status = new TextView(activity);
        TextView message = new TextView(activity);
        Button retry = new Button(activity);

        new TemplateListLoadTask(screen, activity, status, list, retry, new TextView[0], message).run();
        assertTrue(retry.isEnabled());
        assertEquals("list unavailable", message.getText().toString());

        new ViewRefreshTask(screen, activity, list, status, retry,
                new ResponseParser.ConfigBatch(1, Collections.singletonList(template(1 << 20))),
                new TextView[0], message).run();
        assertEquals(1, list.getChildCount());
        assertEquals(1, screen.entries.size());
        Button download = (Button) ((LinearLayout) list.getChildAt(0)).getChildAt(2);
        message.setText("");
        download.performClick();
        assertTrue(download.isEnabled());
        assertFalse(message.getText().toString().isEmpty());
    }

    /** Retry while a load is still running starts no second load. */
    @Test
    public void templateReloadIsIgnoredWhileALoadRuns() {
        List<Runnable> started = new java.util.ArrayList<>();
        ReportScreen screen = new ReportScreen(new Source(),
                new TemplateArchiveCache(new File(app.getCacheDir(), "templates")), started::add, null);
        Button retry = new Button(activity);
        TextView status = new TextView(activity);
        LinearLayout list = new LinearLayout(activity);

        new ClickDispatcher4(screen, activity, status, list, retry, new TextView[0], new TextView(activity)).onClick(retry);
        new ClickDispatcher4(screen, activity, status, list, retry, new TextView[0], new TextView(activity)).onClick(retry);

        assertEquals(1, started.size());
        assertFalse(retry.isEnabled());
    }

    /** The package form: nothing selected is refused; a chip selects its package and the submission keeps it. */
    @Test
    public void packageFormRefusesAnEmptySelectionAndSubmitsTheChosenPackage() {
        FormScreen form = new FormScreen(activity, Arrays.asList(
                new PackageDescriptor("com.example.one", "One"), new PackageDescriptor("com.example.two", "Two")));
        LinearLayout root = form.build(Collections.singletonList("general"));
        activity.setContentView(root);

        assertFalse(form.submitButton.isEnabled());
        form.handlePrimaryClick();
        assertNull(form.submitted);
        assertEquals(activity.getString(R.string.form_nothing_selected), form.statusText.getText().toString());

        CheckBox second = (CheckBox) ((LinearLayout) root.getChildAt(1)).getChildAt(0);
        second.setChecked(true);
        assertTrue(form.submitButton.isEnabled());
        form.submitButton.performClick();
        assertEquals(Arrays.asList("com.example.two", "general", "", "", ""), form.submitted);
        assertFalse(form.submitButton.isEnabled());

        form.resetSubmit();
        assertTrue(form.selectedIds.isEmpty());
        assertFalse(second.isChecked());
    }

    /** Applying a sync entry change keeps the entry's new state with the selection it was made under. */
    @Test
    public void syncEntryChangeIsKept() {
        SyncManager.SyncEntry entry = new SyncManager.SyncEntry("7", "app", true, false, false, false, false, true,
                "digest", "state", "", null);
        SyncManager.getInstance(app).applyChange(new TreeSet<>(List.of("a", "b")), entry, true, true);

        assertTrue(SyncManager.getInstance(app).prefs.getBoolean("7.enabled", false));
        assertEquals("a,b", SyncManager.getInstance(app).prefs.getString("7.selection", null));
    }
}
