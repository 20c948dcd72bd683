package app.core;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Context;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** ActionClickListener2 waits for AppConfig (kind 0) and DialogDismissListener (kind 3), both in MainActivity's closure. */
@RunWith(RobolectricTestRunner.class)
public class AccountPendingTest {
    private final Activity activity = Robolectric.buildActivity(Activity.class).setup().get();

    @Test
    public void anEmptyNicknameIsRefusedAndAGoodOneIsKeptBeforeJoining() {
        EditText nick = new EditText(activity);
        TextView status = new TextView(activity);
        Button join = new Button(activity);
        int[] joins = {0};
        join.setOnClickListener(v -> joins[0]++);
        ActionClickListener2 save = new ActionClickListener2(nick, status, activity, join);

        nick.setText("  ");
        save.onClick(join);
        assertEquals(0, joins[0]);
        assertTrue(activity.getPreferences(Context.MODE_PRIVATE).getAll().isEmpty());

        nick.setText(" neo ");
        save.onClick(join);
        assertEquals(1, joins[0]);
        // the preference key is a hidden string: ""
        assertEquals("neo", activity.getPreferences(Context.MODE_PRIVATE).getString("", null));
    }

    @Test
    public void aTabClickSelectsThatTabOnly() {
        LinearLayout first = new LinearLayout(activity);
        LinearLayout second = new LinearLayout(activity);
        LinearLayout third = new LinearLayout(activity);
        ActionClickListener2 tabs = new ActionClickListener2(first, second, third, activity);
        tabs.onClick(second);
        assertFalse(first.isSelected());
        assertTrue(second.isSelected());
        assertFalse(third.isSelected());
    }
}
