package app.core;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.function.BooleanSupplier;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;

/** Pull-to-refresh on a scroll screen (ScrollRefreshLayout over PullRefreshLayout). */
@RunWith(RobolectricTestRunner.class)
public class RefreshTest {

    private final AtomicInteger refreshes = new AtomicInteger();
    private final AtomicBoolean busy = new AtomicBoolean();

    private ScrollRefreshLayout screen() {
        return screen(null);
    }

    private ScrollRefreshLayout screen(Runnable onLoadMore) {
        return screen(onLoadMore, busy::get);
    }

    private ScrollRefreshLayout screen(Runnable onLoadMore, BooleanSupplier isRefreshEnabled) {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        LinearLayout root = new LinearLayout(activity);
        ScrollView scroll = new ScrollView(activity);
        TextView text = new TextView(activity);
        text.setText("content");
        scroll.addView(text);
        root.addView(scroll, new LinearLayout.LayoutParams(-1, -1));
        ScrollRefreshLayout.wrapScrollView(root, refreshes::incrementAndGet, onLoadMore, busy::get, () -> onLoadMore != null, isRefreshEnabled);
        activity.setContentView(root);
        Shadows.shadowOf(Looper.getMainLooper()).idle();
        return (ScrollRefreshLayout) root.getChildAt(0);
    }

    private static void drag(ScrollRefreshLayout layout, float... ys) {
        long down = SystemClock.uptimeMillis();
        for (int i = 0; i < ys.length; i++) {
            int action = i == 0 ? MotionEvent.ACTION_DOWN : i == ys.length - 1 ? MotionEvent.ACTION_UP : MotionEvent.ACTION_MOVE;
            MotionEvent event = MotionEvent.obtain(down, down + i * 16L, action, 50f, ys[i], 0);
            layout.dispatchTouchEvent(event);
            event.recycle();
        }
        Shadows.shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void pullingDownPastTheHeaderRefreshesAndClosesAgain() {
        ScrollRefreshLayout layout = screen();
        float far = 20 + 4 * layout.headerEnd;

        drag(layout, 20f, 40f, far, far);

        assertEquals(1, refreshes.get());
        assertSame(RefreshState.None, layout.getState());
        assertEquals(0, layout.spinner);
    }

    /** With more to load, the footer is enabled and pulling up past it loads more. */
    @Test
    public void pullingUpPastTheFooterLoadsMoreWhileMoreIsHeld() {
        AtomicInteger loads = new AtomicInteger();
        ScrollRefreshLayout layout = screen(loads::incrementAndGet);
        float far = 400 - 4 * layout.footerEnd;

        drag(layout, 400f, 380f, far, far);

        assertEquals(1, loads.get());
    }

    @Test
    public void shortPullsAndPullsWhileBusyDoNotRefresh() {
        ScrollRefreshLayout layout = screen();
        drag(layout, 20f, 40f, 20f + layout.headerEnd, 20f + layout.headerEnd);
        assertEquals(0, refreshes.get());
        assertSame(RefreshState.None, layout.getState());

        busy.set(true);
        drag(layout, 20f, 40f, 20 + 4 * layout.headerEnd, 20 + 4 * layout.headerEnd);
        assertEquals(0, refreshes.get());
    }

    @Test
    public void whileBusyTheHeaderShowsRefreshingUntilTheWorkEnds() {
        ScrollRefreshLayout layout = screen();
        busy.set(true);

        layout.updateState();
        Shadows.shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(1));
        assertSame(RefreshState.Refreshing, layout.getState());
        assertTrue(layout.spinner > 0);

        ScrollRefreshLayout unchecked = screen(null, null);
        unchecked.updateState();
        Shadows.shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(1));
        assertSame("no refresh check: busy shows the header", RefreshState.Refreshing, unchecked.getState());

        busy.set(false);
        ScrollRefreshLayout.updateAll(layout.getRootView());
        Shadows.shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(1));
        assertSame(RefreshState.None, layout.getState());
        assertEquals(0, layout.spinner);
    }
}
