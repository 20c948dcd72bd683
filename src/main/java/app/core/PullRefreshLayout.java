package app.core;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.ScrollView;

/**
 * Pull-to-refresh / pull-up-to-load layout around one scrolling content view, with a header above and a footer
 * below it (the kernel of SmartRefreshLayout, of which this tree holds only the classic header/footer and the
 * ScrollRefreshLayout glue). Dragging the content down past the header's height and letting go refreshes
 * ({@link #hostBridge}); dragging it up past the footer's height loads more ({@link #collector}).
 */
public class PullRefreshLayout extends ViewGroup {

    /** What a header or footer is told by its layout. */
    public interface Kernel {
        void onPrimaryColor(View view, int color);

        void onBind(View view);
    }

    /** Which drags the content allows (SmartRefreshLayout's scroll boundary settings). */
    public static final class ScrollBoundary {
        public final BoundaryConfig config = new BoundaryConfig();
    }

    public static final class BoundaryConfig {
        public boolean enabled;
        public ViewFilter filter;
    }

    public View content;
    public RefreshComponent header;
    public RefreshComponent footer;
    public RefreshState state = RefreshState.None;
    public RefreshState viceState = RefreshState.None;
    public final Handler handler = new Handler(Looper.getMainLooper());
    /** Where the open header rests. */
    public int targetOffset;
    public boolean immediate;
    public float headerStart, headerEnd, footerStart, footerEnd;
    public boolean hasHeader, hasFooter, loading, refreshEnabled, refreshing, overScrollEnabled, autoLoadEnabled;
    public boolean rebounding, loadLocked, refreshLocked, loadMoreEnabled;
    public ScrollBoundary flingState = new ScrollBoundary();
    public ViewFilter touchFilter;
    /** Runs when a pull refreshes. */
    public Runnable hostBridge;
    /** Runs when a pull loads more. */
    public Runnable collector;
    /** Current offset of the content: positive shows the header, negative the footer. */
    public int spinner;
    public float touchY;
    public boolean dragging;
    public final int touchSlop;
    public ValueAnimator animator;

    public PullRefreshLayout(Context context) {
        super(context);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
        int size = EaseInterpolator.dpToPixels(60);
        headerStart = headerEnd = footerStart = footerEnd = size;
        targetOffset = size;
    }

    public final void core(ScrollView view) {
        content = view;
        addView(view, 0, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
    }

    public final void setHeader(RefreshComponent view) {
        if (header != null) removeView(header);
        header = view;
        addView(view, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        view.onStateChanged(state);
    }

    public final void setFooter(RefreshComponent view) {
        if (footer != null) removeView(footer);
        footer = view;
        addView(view, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        view.onStateChanged(state);
    }

    public final RefreshState getState() {
        return state;
    }

    public final void setViceState(RefreshState state) {
        viceState = state;
    }

    public final boolean canTrigger(boolean enabled) {
        return enabled && !rebounding;
    }

    public final void setLoadMoreEnabled(boolean enabled) {
        loadMoreEnabled = enabled;
    }

    public final void setState(RefreshState next) {
        state = next;
        refreshing = next == RefreshState.Refreshing;
        if (header != null) header.onStateChanged(next);
        if (footer != null) footer.onStateChanged(next);
    }

    /** Closes (offset 0) or moves the header when it is the part showing. */
    public final void animateHeader(int offset, boolean loadMore) {
        if (spinner > 0 || state == RefreshState.Refreshing || state == RefreshState.PullDownToRefresh
                || state == RefreshState.ReleaseToRefresh) {
            animateTo(offset);
        }
    }

    /** Closes (offset 0) or moves the footer when it is the part showing. */
    public final void animateFooter(int offset, boolean loadMore) {
        if (spinner < 0 || state == RefreshState.Loading || state == RefreshState.PullUpToLoad
                || state == RefreshState.ReleaseToLoad) {
            loading = false;
            animateTo(-offset);
        }
    }

    public final void animateTo(int offset) {
        if (animator != null) animator.cancel();
        if (offset == 0) {
            setState(RefreshState.None);
            viceState = RefreshState.None;
        }
        if (spinner == offset) return;
        animator = ValueAnimator.ofInt(spinner, offset);
        animator.setDuration(250);
        animator.setInterpolator(EaseInterpolator.INSTANCE);
        animator.addUpdateListener(a -> moveSpinner((Integer) a.getAnimatedValue()));
        animator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator a) {
                animator = null;
            }
        });
        animator.start();
    }

    public final void moveSpinner(int offset) {
        spinner = offset;
        if (content != null) content.setTranslationY(offset);
        if (header != null) header.setTranslationY(offset);
        if (footer != null) footer.setTranslationY(offset);
    }

    @Override
    protected void onMeasure(int widthSpec, int heightSpec) {
        int width = MeasureSpec.getSize(widthSpec), height = MeasureSpec.getSize(heightSpec);
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            int childHeight = child == content
                    ? MeasureSpec.makeMeasureSpec(height, MeasureSpec.getMode(heightSpec) == MeasureSpec.UNSPECIFIED
                    ? MeasureSpec.UNSPECIFIED : MeasureSpec.EXACTLY)
                    : MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED);
            child.measure(MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY), childHeight);
        }
        int measured = content != null && MeasureSpec.getMode(heightSpec) != MeasureSpec.EXACTLY
                ? content.getMeasuredHeight() : height;
        setMeasuredDimension(width, measured);
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        int width = r - l, height = b - t;
        if (content != null) content.layout(0, 0, width, height);
        if (header != null) header.layout(0, -header.getMeasuredHeight(), width, 0);
        if (footer != null) footer.layout(0, height, width, height + footer.getMeasuredHeight());
        moveSpinner(spinner);
    }

    public final boolean canPullDown() {
        return hasHeader && refreshEnabled && !refreshLocked
                && (touchFilter != null ? touchFilter.isSelectable(content) : !content.canScrollVertically(-1));
    }

    public final boolean canPullUp() {
        return hasFooter && loadMoreEnabled && !loadLocked && !loading
                && (touchFilter != null ? touchFilter.isDraggable(content) : !content.canScrollVertically(1));
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        if (content == null || state.isOpening()) return false;
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                touchY = ev.getY();
                dragging = false;
                return false;
            case MotionEvent.ACTION_MOVE:
                float dy = ev.getY() - touchY;
                if ((dy > touchSlop && canPullDown()) || (dy < -touchSlop && canPullUp())) {
                    dragging = true;
                    touchY = ev.getY();
                    return true;
                }
                return false;
            default:
                return false;
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        if (!dragging) return false;
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_MOVE:
                drag((int) ((ev.getY() - touchY) / 2f));
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                dragging = false;
                release();
                return true;
            default:
                return true;
        }
    }

    /** Follows the finger: the header (offset > 0) or the footer (offset < 0) comes into view. */
    public final void drag(int offset) {
        if (spinner >= 0 && offset > 0 && hasHeader) {
            moveSpinner(Math.min(offset, (int) (headerEnd * 3)));
            setState(offset >= headerEnd ? RefreshState.ReleaseToRefresh : RefreshState.PullDownToRefresh);
        } else if (spinner <= 0 && offset < 0 && hasFooter) {
            moveSpinner(Math.max(offset, (int) (-footerEnd * 3)));
            setState(-offset >= footerEnd ? RefreshState.ReleaseToLoad : RefreshState.PullUpToLoad);
        } else {
            moveSpinner(0);
            setState(RefreshState.None);
        }
    }

    /** Letting go past the header or footer refreshes or loads; short of it the content springs back. */
    public final void release() {
        if (state == RefreshState.ReleaseToRefresh) {
            setState(RefreshState.Refreshing);
            animateTo(targetOffset);
            if (hostBridge != null) hostBridge.run();
        } else if (state == RefreshState.ReleaseToLoad) {
            setState(RefreshState.Loading);
            loading = true;
            animateTo(-(int) footerEnd);
            if (collector != null) collector.run();
        } else {
            animateTo(0);
        }
    }
}
