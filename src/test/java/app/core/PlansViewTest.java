package app.core;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

/** The plan picker on screen: cards from the product list, selection and price bar, Buy. */
@RunWith(RobolectricTestRunner.class)
public class PlansViewTest {
    private static ConfigParser.Asset plan(String id, String name, long cents, String... features) {
        return new ConfigParser.Asset(id, name, null, "Subtitle " + id, null, cents, Arrays.asList(features),
                Collections.emptyMap(), Collections.singletonList(new Link("cloud", "Cloud storage")));
    }

    private static String priceBarName(PlanPickerView picker) {
        return ((TextView) ((LinearLayout) picker.summaryBar.getChildAt(0)).getChildAt(0)).getText().toString();
    }

    /** The product list gives one card per distinct product; a tap selects a card and the price bar follows it. */
    @Test
    public void planCardsFromTheProductListAndThePriceBarFollowsTheSelection() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        List<ConfigParser.Asset> products = Arrays.asList(plan("11", "Monthly plan", 1800, "vm"),
                plan("12", "Yearly plan", 16800, "vm", "camera"), plan("11", "Monthly again", 1, "vm"));
        PlanPickerView picker = PlanSectionViews.buildEntryList(activity, products, false, null);
        activity.setContentView(picker);
        assertEquals(2, picker.planRow.getChildCount());
        assertEquals(0, picker.selectedIndex);
        assertEquals("Monthly plan", priceBarName(picker));
        picker.planRow.getChildAt(1).performClick();
        assertEquals(1, picker.selectedIndex);
        assertTrue(picker.planRow.getChildAt(1).isSelected());
        assertFalse(picker.planRow.getChildAt(0).isSelected());
        assertEquals("Yearly plan", priceBarName(picker));
        picker.selectPlan(5, false);
        assertEquals(1, picker.selectedIndex);
    }

    /**
     * Buy on the main page goes through TaskClickListener to the purchase client, with MainActivity as the picker's
     * listener: it stops at the client's hidden auth type name, the toast says it ends unpaid and the page's status line
     * shows why.
     */
    @Test
    public void buyEndsUnpaidAndSaysSo() throws Exception {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).get();
        main.plans = Collections.singletonList(plan("11", "Monthly plan", 1800, "vm"));
        PlanPickerView picker = findPicker(main.buildMainPage());
        Button buy = (Button) picker.summaryBar.getChildAt(1);
        assertTrue(buy.isEnabled());
        buy.performClick();
        for (int i = 0; i < 100 && main.statusMessage == null; i++) {
            Thread.sleep(50);
            ShadowLooper.idleMainLooper();
        }
        assertTrue(main.hasError);
        assertTrue(main.statusMessage.startsWith("No enum constant"));
        assertEquals("Not paid: Monthly plan was not purchased.", ShadowToast.getTextOfLatestToast());
        assertTrue(buy.isEnabled());
    }

    private static PlanPickerView findPicker(View view) {
        if (view instanceof PlanPickerView) {
            return (PlanPickerView) view;
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            PlanPickerView found = findPicker(((ViewGroup) view).getChildAt(i));
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    /** An owned plan's Buy button stays disabled. */
    @Test
    public void ownedPlansCannotBeBoughtAgain() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        PlanPickerView picker = PlanSectionViews.buildEntryList(activity,
                Collections.singletonList(plan("11", "Monthly plan", 1800, "vm")), true, null);
        View buy = picker.summaryBar.getChildAt(1);
        assertFalse(buy.isEnabled());
        assertFalse(buy.hasOnClickListeners());
    }
}
