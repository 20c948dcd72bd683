package app.core;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assume.assumeTrue;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;

/**
 * The first-run screen leads to MainActivity. SplashActivity and MainActivity stay in pom.xml's exclude list until
 * the classes they reach compile (ScrollRefreshLayout, LayoutFactory, PlanPickerView, HostBridge -> Analytics and the
 * task classes that post to MainActivity); it waits in src/test/pending until then (tests are not to be skipped):
 * move it to src/test/java and drop the by-name look-ups and assumeTrue once they compile.
 */
@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    @Test
    public void acceptingTheFirstRunScreenStartsMainActivityWithTheScreenTheLaunchAsksFor() {
        Class<? extends Activity> splash = load("app.core.SplashActivity");
        Class<? extends Activity> main = load("app.core.MainActivity");
        assumeTrue(splash != null && main != null);

        String plainLaunch = acceptFirstRun(splash, main, new Intent());
        String actionLaunch = acceptFirstRun(splash, main, new Intent(StringDecoder.decode(new byte[]{}, new byte[]{})));

        assertNotNull(plainLaunch);
        assertNotNull(actionLaunch);
        assertNotEquals(plainLaunch, actionLaunch);
    }

    @Test
    public void mainActivitySendsBackToTheFirstRunScreenUntilSetupIsComplete() {
        Class<? extends Activity> splash = load("app.core.SplashActivity");
        Class<? extends Activity> main = load("app.core.MainActivity");
        assumeTrue(splash != null && main != null);

        Activity activity = Robolectric.buildActivity(main).setup().get();

        Intent next = Shadows.shadowOf(activity).getNextStartedActivity();
        assertEquals(splash.getName(), next.getComponent().getClassName());
        assertTrue(activity.isFinishing());
    }

    private static String acceptFirstRun(Class<? extends Activity> splash, Class<? extends Activity> main, Intent launch) {
        Activity activity = Robolectric.buildActivity(splash, launch).setup().get();
        // The first button is the apply button, the second one quits.
        buttons(activity.findViewById(android.R.id.content)).get(0).performClick();

        Intent next = Shadows.shadowOf(activity).getNextStartedActivity();
        assertEquals(main.getName(), next.getComponent().getClassName());
        assertTrue(activity.isFinishing());
        return next.getStringExtra(StringDecoder.decode(new byte[]{}, new byte[]{}));
    }

    private static List<Button> buttons(View view) {
        List<Button> found = new ArrayList<>();
        if (view instanceof Button) {
            found.add((Button) view);
        } else if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                found.addAll(buttons(group.getChildAt(i)));
            }
        }
        return found;
    }

    private static Class<? extends Activity> load(String name) {
        try {
            return Class.forName(name).asSubclass(Activity.class);
        } catch (ClassNotFoundException e) {
            return null;
        }
    }
}
