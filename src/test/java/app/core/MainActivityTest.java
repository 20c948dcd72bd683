package app.core;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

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

/** The first-run screen leads to MainActivity, whose setup gate sends an unset-up user back to it. */
@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    @Test
    public void acceptingTheFirstRunScreenStartsMainActivityWithTheScreenTheLaunchAsksFor() {
        String plainLaunch = acceptFirstRun(new Intent());
        String actionLaunch = acceptFirstRun(new Intent(StringDecoder.decode(new byte[]{}, new byte[]{})));

        assertNotNull(plainLaunch);
        assertNotNull(actionLaunch);
        assertNotEquals(plainLaunch, actionLaunch);
    }

    @Test
    public void mainActivitySendsBackToTheFirstRunScreenUntilSetupIsComplete() {
        Activity activity = Robolectric.buildActivity(MainActivity.class).create().get();

        Intent next = Shadows.shadowOf(activity).getNextStartedActivity();
        assertEquals(SplashActivity.class.getName(), next.getComponent().getClassName());
        assertTrue(activity.isFinishing());
    }

    private static String acceptFirstRun(Intent launch) {
        Activity activity = Robolectric.buildActivity(SplashActivity.class, launch).setup().get();
        // The first button is the apply button, the second one quits.
        buttons(activity.findViewById(android.R.id.content)).get(0).performClick();

        Intent next = Shadows.shadowOf(activity).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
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
}
