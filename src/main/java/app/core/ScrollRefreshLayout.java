/*
 * Wraps an existing ScrollView in a pull-to-refresh container built on PullRefreshLayout, with a
 * classic header and, when a load-more callback exists, a footer. The static wrapScrollView finds
 * the first ScrollView in a view tree and puts a new ScrollRefreshLayout into its slot in the
 * parent, keeping the same index and layout params. The constructor then configures the header,
 * footer, flags and touch filter. Pull gestures reach the caller through hostBridge and collector,
 * which call runWithStateUpdate; it runs the matching callback and then updateState, which
 * realigns header and footer with the suppliers. dispatchTouchEvent records whether a press lands
 * on an EditText, so the touch filter can block pulls that start inside a text field.
 */
package app.core;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.renvivel.android.R;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.function.BooleanSupplier;

public final class ScrollRefreshLayout extends PullRefreshLayout {

    public static final int NONE = 0;

    /**
     * Queried on every touch down, filter check and state update; while it returns true, the touch
     * filter refuses pulls and updateState takes its animating branch.
     */
    public final BooleanSupplier isRefreshDisabled;

    /**
     * Optional; when non-null and false, it makes updateState return early from its disabled
     * branch. The wrap helper passes the same supplier as isRefreshDisabled here.
     */
    public final BooleanSupplier isRefreshEnabled;

    /**
     * Combined with onLoadMore != null to decide whether the footer and loading more are enabled.
     */
    public final BooleanSupplier isLoadEnabled;

    /**
     * Posted on each attach and removed on detach, together with delayedCheck and stateCheck.
     */
    public final TaskCommand attachCheck = new TaskCommand(18, this);

    public final TimeoutTask delayedCheck = new TimeoutTask(13, this);

    public final ActionRunnable2 stateCheck = new ActionRunnable2(16, this);

    /**
     * Either may be null; a null onLoadMore also means no footer (hasFooter is false) and no
     * load-more.
     */
    public final Runnable onRefresh, onLoadMore;

    /**
     * Set on each ACTION_DOWN to whether the press hit an EditText inside the scroll view; while
     * true, the touch filter refuses both pull directions for that whole gesture.
     */
    public boolean touchInContent;

    /**
     * Depth-first, pre-order search that returns the first ScrollView found. A ScrollRefreshLayout
     * short-circuits to its wrapped view, so an already wrapped tree resolves to the same content.
     * A null parent yields null, since instanceof is false for null.
     */
    public static @Nullable ScrollView findScrollView(View parent) {
        if (parent instanceof ScrollView) {
            return (ScrollView) parent;
        }
        if (parent instanceof ScrollRefreshLayout) {
            return ((ScrollRefreshLayout) parent).scrollView;
        }
        if (parent instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) parent;
            for (int i = 0; i < group.getChildCount(); i++) {
                var child = findScrollView(group.getChildAt(i));
                if (child != null) {
                    return child;
                }
            }
        }
        return null;
    }

    /**
     * Refresh-only variant: no load-more callback, and isRefreshDisabled is passed a second time
     * in the isRefreshEnabled slot.
     */
    public static @NonNull View wrap(@NonNull ViewGroup root, @NonNull Runnable onRefresh,
                                     @NonNull BooleanSupplier isRefreshDisabled, @NonNull BooleanSupplier isLoadEnabled
    ) {
        return wrapScrollView(root, onRefresh, null, isRefreshDisabled, isLoadEnabled, isRefreshDisabled);
    }

    /**
     * Scrolls the first ScrollView found in the hierarchy of {@code view} to the given {@code scrollY}.
     */
    public static void scrollViewTo(@Nullable View view, int scrollY) {
        var scrollView = findScrollView(view);
        if (scrollView == null) return;
        // Negative offsets are clamped, e.g. -50 scrolls to the top (0).
        int value = Math.max(0, scrollY);
        // Before its first layout the ScrollView has no measured content to scroll within, so the
        // scroll is deferred to the next layout pass.
        if (scrollView.isLaidOut()) {
            scrollView.scrollTo(0, value);
        } else {
            scrollView.addOnLayoutChangeListener(new View.OnLayoutChangeListener() {
                @Override
                public void onLayoutChange(View v, int l, int t, int r, int b, int ol, int ot, int or, int ob) {
                    // The listener removes itself first, so the offset is applied once and not on
                    // every later relayout.
                    scrollView.removeOnLayoutChangeListener(this);
                    scrollView.scrollTo(0, value);
                }
            });
        }
    }

    /**
     * Recursively calls updateState() on all ScrollRefreshLayouts in the hierarchy.
     */
    public static void updateAll(View root) {
        // Descent stops at a ScrollRefreshLayout, so a layout nested inside another one is not
        // reached.
        if (root instanceof ScrollRefreshLayout) {
            ((ScrollRefreshLayout) root).updateState();
        } else if (root instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) root;
            for (int i = 0; i < group.getChildCount(); i++) {
                updateAll(group.getChildAt(i));
            }
        }
    }

    /**
     * Static check whether a touch point (x, y) is over an EditText in the view hierarchy.
     * Point is relative to the root view being checked.
     */
    public static boolean hitTestEditText(View root, float x, float y) {
        // Hidden or gone subtrees, and points outside root's own bounds, never count as hits.
        if (root.getVisibility() != View.VISIBLE) return false;
        if (x < 0 || y < 0 || x >= root.getWidth() || y >= root.getHeight()) return false;
        if (root instanceof EditText) return true;

        if (root instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) root;
            // Check children in reverse order (top-most first)
            for (int i = group.getChildCount() - 1; i >= 0; i--) {
                View child = group.getChildAt(i);
                // Transform point into child's coordinate space, accounting for scroll
                float cx = x + group.getScrollX() - child.getLeft();
                float cy = y + group.getScrollY() - child.getTop();
                // Returns on the first hit, e.g. x=30 in a group scrolled by 0 with a child at
                // left 10 tests the child at cx=20.
                if (hitTestEditText(child, cx, cy)) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Returns root unchanged when root is already a layout, when no ScrollView is found, or when
     * the ScrollView is already wrapped, so repeated calls never nest layouts. Otherwise the
     * caller must use the returned view: root when the ScrollView had a parent, or the new layout
     * itself when the ScrollView had none.
     */
    public static @NonNull View wrapScrollView(@NonNull ViewGroup root, Runnable onRefresh, Runnable onLoadMore,
                                               @NonNull BooleanSupplier isRefreshDisabled, @NonNull BooleanSupplier isLoadEnabled,
                                               @Nullable BooleanSupplier isRefreshEnabled) {
        if (root instanceof ScrollRefreshLayout) return root;
        final ScrollView scrollView = findScrollView(root);
        if (scrollView == null || scrollView.getParent() instanceof ScrollRefreshLayout) return root;
        ViewGroup parent = scrollView.getParent() instanceof ViewGroup
                ? (ViewGroup) scrollView.getParent() : null;
        // Index and params are read before removeView, so the layout takes the ScrollView's exact
        // slot; e.g. the second of three children stays second.
        ViewGroup.LayoutParams lp = scrollView.getLayoutParams();
        int index = parent == null ? -1 : parent.indexOfChild(scrollView);
        // The ScrollView is detached first because the constructor hands it to core(contentView)
        // as the content view.
        if (parent != null) parent.removeView(scrollView);
        var layout = new ScrollRefreshLayout(scrollView, onRefresh, onLoadMore, isRefreshDisabled, isLoadEnabled, isRefreshEnabled);
        if (parent == null) {
            return layout;
        }
        parent.addView(layout, index, lp);
        return root;
    }

    // While refreshing is disabled, starts the header (or footer) animation if idle;
    // otherwise resets both and updates whether loading more is enabled.
    public final void updateState() {
        // Calls made before attach are dropped, not queued.
        if (!isAttachedToWindow()) return;
        if (isRefreshDisabled.getAsBoolean()) {
            if (isRefreshEnabled != null && !isRefreshEnabled.getAsBoolean()) {
                return;
            }
            // An animation starts only from the idle state, so calls during a gesture or a running
            // refresh do nothing.
            if (getState() != RefreshState.None) {
                return;
            }
            final int endOffset = targetOffset;
            var onRefresh = this.onRefresh;
            int delay;
            if (onRefresh != null) {
                // With immediate set, the header animation runs now; otherwise it is posted to
                // handler 400 ms later.
                delay = immediate ? 0 : 400;
                // The animation size is the midpoint of header start and end, e.g. 40 and 80 give
                // 60.0.
                float size = (headerEnd + headerStart) / 2.0F;
                // viceState becomes Refreshing before the animator runs, so a second call during
                // the 400 ms delay sees a non-None viceState and does not schedule another
                // animator.
                if (viceState == RefreshState.None && canTrigger(hasHeader)) {
                    var animator = new RefreshAnimator(size, endOffset, this);
                    setViceState(RefreshState.Refreshing);
                    if (delay > 0) {
                        handler.postDelayed(animator, delay);
                    } else {
                        animator.run();
                    }
                }
            } else if (onLoadMore != null) {
                float size = (footerEnd + footerStart) / 2.0F;
                // Also skipped while loading is in progress; unlike the header, the footer
                // animator always runs without delay.
                if (viceState == RefreshState.None && canTrigger(hasFooter) && !this.loading) {
                    var animator = new PullToLoadAnimator(size, endOffset, this);
                    setViceState(RefreshState.Loading);
                    animator.run();
                }
            }
        } else {
            // The footer is enabled only with a load-more callback and a true isLoadEnabled;
            // header and footer are both animated back to offset 0 before the flag is applied.
            boolean hasFooter = onLoadMore != null && isLoadEnabled.getAsBoolean();
            animateHeader(0, hasFooter);
            animateFooter(0, hasFooter);
            setLoadMoreEnabled(hasFooter);
        }
    }

    @Override
    public final boolean dispatchTouchEvent(MotionEvent ev) {
        // Only the press decides; moves and ups keep the flag set by their ACTION_DOWN.
        if (ev.getActionMasked() == MotionEvent.ACTION_DOWN) {
            float x = ev.getX(), y = ev.getY();
            var scrollView = this.scrollView;
            // Event coordinates are in this layout's space; subtracting the scroll view's position
            // and vertical translation maps them into its own space, e.g. y=120 with top 0 and
            // translation 40 tests y=80.
            touchInContent = hitTestEditText(scrollView, x - scrollView.getLeft(), y - scrollView.getTop() - scrollView.getTranslationY());
            // Load-more availability is refreshed at the start of each gesture, but only when
            // idle, so an ongoing refresh or load is not reconfigured mid-gesture.
            if (!isRefreshDisabled.getAsBoolean()) {
                if (getState() == RefreshState.None) {
                    setLoadMoreEnabled(onLoadMore != null && isLoadEnabled.getAsBoolean());
                }
            }
        }
        // The event is always passed on; this override only observes the press.
        return super.dispatchTouchEvent(ev);
    }

    /**
     * Reached from pull gestures via hostBridge (load=false) and collector (load=true). The
     * callback runs only when it exists, refreshing is not disabled and, for a load, isLoadEnabled
     * is true. updateState runs in every case; the finally keeps it running even if the callback
     * throws, before the exception propagates.
     */
    public final void runWithStateUpdate(boolean load) {
        if (!isAttachedToWindow()) return;
        var listener = load ? onLoadMore : onRefresh;
        if (listener != null && !isRefreshDisabled.getAsBoolean() && (!load || isLoadEnabled.getAsBoolean())) {
            try {
                listener.run();
            } finally {
                updateState();
            }
        } else {
            updateState();
        }
    }

    /**
     * Thin subclass; all of its configuration is done in the ScrollRefreshLayout constructor.
     */
    public static final class HeaderView extends ClassicHeaderView {

        public HeaderView(Context context) {
            super(context);
        }
    }

    public static final class FooterView extends ClassicFooterView {

        public FooterView(Context context) {
            super(context);
        }
    }

    @Override
    public final void onAttachedToWindow() {
        super.onAttachedToWindow();
        // Posted rather than run directly, so it executes on a later pass of the message queue
        // after the attach completes.
        post(attachCheck);
    }

    @Override
    public final void onDetachedFromWindow() {
        // All three runnables are removed before the super call, so none of them fires after the
        // view has left the window.
        removeCallbacks(attachCheck);
        removeCallbacks(delayedCheck);
        removeCallbacks(stateCheck);
        super.onDetachedFromWindow();
    }

    /**
     * The wrapped content; findScrollView returns it for this layout, and hit testing and the
     * touch filter read its position and scroll limits.
     */
    public final ScrollView scrollView;

    /**
     * Builds the whole layout in one pass: it stores the callbacks and suppliers, sets the
     * content, inflates and styles the header and then the footer, and finally sets the flags, the
     * touch filter and the gesture hooks.
     */
    public ScrollRefreshLayout(@NonNull ScrollView contentView, Runnable onRefresh, Runnable onLoadMore,
                               @NonNull BooleanSupplier isRefreshDisabled, @NonNull BooleanSupplier isLoadEnabled,
                               @Nullable BooleanSupplier isRefreshEnabled) {
        super(contentView.getContext());

        this.scrollView = contentView;
        this.onRefresh = onRefresh;
        this.onLoadMore = onLoadMore;
        this.isRefreshDisabled = isRefreshDisabled;
        this.isRefreshEnabled = isRefreshEnabled;
        this.isLoadEnabled = isLoadEnabled;

        core(contentView);

        HeaderView mTopView = new HeaderView(getContext());
        // Base key; the context's class name is appended only when the date falls back to stored
        // preferences.
        mTopView.prefsKey = "LAST_UPDATE_TIME";
        mTopView.useInvisible = true;
        inflate(getContext(), R.layout.srl_classics_header, mTopView);
        mTopView.arrowImage = mTopView.findViewById(R.id.srl_classics_arrow);
        mTopView.textView = mTopView.findViewById(R.id.srl_classics_update);
        mTopView.progressImage = mTopView.findViewById(R.id.srl_classics_progress);
        mTopView.titleText = mTopView.findViewById(R.id.srl_classics_title);

        // Styled attributes are read with a null AttributeSet, so values come only from the
        // context's theme; each getter falls back to the current value or a dp default when the
        // attribute is absent.
        final TypedArray ta = mTopView.getContext().obtainStyledAttributes(null, R.styleable.ClassicsHeader);
        RelativeLayout.LayoutParams cp = (RelativeLayout.LayoutParams) mTopView.arrowImage.getLayoutParams();
        RelativeLayout.LayoutParams pp = (RelativeLayout.LayoutParams) mTopView.progressImage.getLayoutParams();
        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        lp.topMargin = ta.getDimensionPixelSize(20, EaseInterpolator.dpToPixels(0));
        cp.rightMargin = pp.rightMargin = ta.getDimensionPixelSize(4, EaseInterpolator.dpToPixels(20));
        // Several indexes write the same size fields, so when more than one is present the later
        // read wins.
        cp.width = ta.getLayoutDimension(3, cp.width);
        cp.height = ta.getLayoutDimension(3, cp.height);
        pp.width = ta.getLayoutDimension(6, pp.width);
        pp.height = ta.getLayoutDimension(6, pp.height);
        cp.width = ta.getLayoutDimension(7, cp.width);
        cp.height = ta.getLayoutDimension(7, cp.height);
        pp.width = ta.getLayoutDimension(7, pp.width);
        pp.height = ta.getLayoutDimension(7, pp.height);

        mTopView.animationDuration = ta.getInt(9, mTopView.animationDuration);
        mTopView.useInvisible = ta.getBoolean(8, mTopView.useInvisible);

        // The themed integer indexes ValueTier.values directly, so it must lie within that array's
        // range.
        mTopView.tier = ValueTier.values[ta.getInt(1, mTopView.tier.level)];

        // A themed drawable wins; otherwise a default arrow is created only if the inflated layout
        // left the image empty.
        if (ta.hasValue(2)) {
            mTopView.arrowImage.setImageDrawable(ta.getDrawable(2));
        } else if (mTopView.arrowImage.getDrawable() == null) {
            mTopView.arrowDrawable = new ArrowDrawable();
            mTopView.arrowDrawable.setColor(0xff666666);
            mTopView.arrowImage.setImageDrawable(mTopView.arrowDrawable);
        }
        if (ta.hasValue(5)) {
            mTopView.progressImage.setImageDrawable(ta.getDrawable(5));
        } else if (mTopView.progressImage.getDrawable() == null) {
            mTopView.progressDrawable = new PetalSpinnerDrawable();
            mTopView.progressDrawable.setColor(0xff666666);
            mTopView.progressImage.setImageDrawable(mTopView.progressDrawable);
        }

        if (ta.hasValue(19)) {
            mTopView.titleText.setTextSize(TypedValue.COMPLEX_UNIT_PX, ta.getDimensionPixelSize(19, EaseInterpolator.dpToPixels(16)));
        }
        if (ta.hasValue(18)) {
            mTopView.textView.setTextSize(TypedValue.COMPLEX_UNIT_PX, ta.getDimensionPixelSize(18, EaseInterpolator.dpToPixels(12)));
        }

        if (ta.hasValue(10)) {
            int color = ta.getColor(10, 0);
            mTopView.primaryColorSet = true;
            mTopView.primaryColor = color;
            if (mTopView.marker != null) {
                ((PullRefreshLayout.Kernel) mTopView.marker).onPrimaryColor(mTopView, color);
            }
        }
        if (ta.hasValue(0)) {
            mTopView.setTextColor(ta.getColor(0, 0));
        }
        // Each label prefers a themed string and falls back to the app's string resource.
        if (ta.hasValue(14)) {
            mTopView.pullingText = ta.getString(14);
        } else {
            mTopView.pullingText = mTopView.getContext().getString(R.string.srl_header_pulling);
        }
        if (ta.hasValue(13)) {
            mTopView.loadingText = ta.getString(13);
        } else {
            mTopView.loadingText = mTopView.getContext().getString(R.string.srl_header_loading);
        }
        if (ta.hasValue(16)) {
            mTopView.releaseText = ta.getString(16);
        } else {
            mTopView.releaseText = mTopView.getContext().getString(R.string.srl_header_release);
        }
        if (ta.hasValue(12)) {
            mTopView.finishText = ta.getString(12);
        } else {
            mTopView.finishText = mTopView.getContext().getString(R.string.srl_header_finish);
        }
        if (ta.hasValue(11)) {
            mTopView.failedText = ta.getString(11);
        } else {
            mTopView.failedText = mTopView.getContext().getString(R.string.srl_header_failed);
        }
        if (ta.hasValue(17)) {
            mTopView.secondaryText = ta.getString(17);
        } else {
            mTopView.secondaryText = mTopView.getContext().getString(R.string.srl_header_secondary);
        }
        if (ta.hasValue(15)) {
            mTopView.refreshingText = ta.getString(15);
        } else {
            mTopView.refreshingText = mTopView.getContext().getString(R.string.srl_header_refreshing);
        }
        if (ta.hasValue(21)) {
            mTopView.updateText = ta.getString(21);
        } else {
            mTopView.updateText = mTopView.getContext().getString(R.string.srl_header_update);
        }
        // updateText serves as the date pattern for the last-update label.
        mTopView.dateFormat = new SimpleDateFormat(mTopView.updateText, Locale.getDefault());
        // Recycled once all attributes are read; ta must not be used after this.
        ta.recycle();

        mTopView.progressImage.animate().setInterpolator(null);
        mTopView.textView.setVisibility(mTopView.useInvisible ? VISIBLE : GONE);
        mTopView.titleText.setText(mTopView.isInEditMode() ? mTopView.refreshingText : mTopView.pullingText);
        if (mTopView.isInEditMode()) {
            mTopView.arrowImage.setVisibility(GONE);
        } else {
            mTopView.progressImage.setVisibility(GONE);
        }
        // The labelled block lets the fragment case break out and skip the preferences lookup.
        lastUpdate:
        {
            try {
                // When the context is a FragmentActivity that holds fragments, the label shows the
                // current time; any Throwable here falls through to the stored time.
                if (getContext() instanceof androidx.fragment.app.FragmentActivity) {
                    final androidx.fragment.app.FragmentManager manager = ((androidx.fragment.app.FragmentActivity) getContext()).getSupportFragmentManager();
                    if (manager != null && manager.getFragments().size() > 0) {
                        mTopView.setDate(new Date());
                        break lastUpdate;
                    }
                }
            } catch (Throwable e) {
                // fall back to the stored update time
            }
            // The key is per context class, e.g. LAST_UPDATE_TIME followed by the class name; with
            // no stored value the current time is used.
            mTopView.prefsKey += getContext().getClass().getName();
            mTopView.prefs = getContext().getSharedPreferences("ClassicsHeader", Context.MODE_PRIVATE);
            mTopView.setDate(new Date(mTopView.prefs.getLong(mTopView.prefsKey, System.currentTimeMillis())));
        }
        mTopView.setTag(StringDecoder.decode(new byte[]{},
                new byte[]{}));
        // Overrides the themed visibility applied above, so the update-time line stays hidden.
        mTopView.useInvisible = false;
        mTopView.textView.setVisibility(View.GONE);
        if (mTopView.marker != null) {
            ((PullRefreshLayout.Kernel) mTopView.marker).onBind(mTopView);
        }
        // Fixed colour and size replace the themed values; 13f is in sp, the default unit of
        // setTextSize.
        mTopView.setTextColor(UiFactory.colorPrimary);
        mTopView.titleText.setTextSize(13f);
        if (mTopView.marker != null) {
            ((PullRefreshLayout.Kernel) mTopView.marker).onBind(mTopView);
        }
        // After this, every state label is replaced, so only secondaryText, updateText and
        // dateFormat keep their themed or resource values.
        mTopView.animationDuration = 0;
        mTopView.pullingText = StringDecoder.decode(new byte[]{},
                new byte[]{});
        mTopView.releaseText = StringDecoder.decode(new byte[]{},
                new byte[]{});
        mTopView.refreshingText = StringDecoder.decode(new byte[]{},
                new byte[]{});
        mTopView.loadingText = StringDecoder.decode(new byte[]{},
                new byte[]{});
        mTopView.finishText = mTopView.failedText = StringDecoder.decode(new byte[]{},
                new byte[]{});
        // Shows the replaced pulling label now, because the earlier setText used the themed one.
        mTopView.titleText.setText(mTopView.pullingText);

        this.setHeader(mTopView);

        FooterView mBottomView = new FooterView(getContext());
        mBottomView.expanded = false;
        inflate(getContext(), R.layout.srl_classics_footer, mBottomView);
        mBottomView.arrowImage = mBottomView.findViewById(R.id.srl_classics_arrow);
        mBottomView.progressImage = mBottomView.findViewById(R.id.srl_classics_progress);
        mBottomView.titleText = mBottomView.findViewById(R.id.srl_classics_title);

        // Same theme lookup as for the header, but with the footer's own styleable and its own
        // attribute indexes.
        final TypedArray ta2 = mBottomView.getContext().obtainStyledAttributes(null, R.styleable.ClassicsFooter);
        cp = (RelativeLayout.LayoutParams) mBottomView.arrowImage.getLayoutParams();
        pp = (RelativeLayout.LayoutParams) mBottomView.progressImage.getLayoutParams();
        cp.rightMargin = pp.rightMargin = ta2.getDimensionPixelSize(4, EaseInterpolator.dpToPixels(20));
        cp.width = ta2.getLayoutDimension(3, cp.width);
        cp.height = ta2.getLayoutDimension(3, cp.height);
        pp.width = ta2.getLayoutDimension(6, pp.width);
        pp.height = ta2.getLayoutDimension(6, pp.height);
        cp.width = ta2.getLayoutDimension(7, cp.width);
        cp.height = ta2.getLayoutDimension(7, cp.height);
        pp.width = ta2.getLayoutDimension(7, pp.width);
        pp.height = ta2.getLayoutDimension(7, pp.height);

        mBottomView.animationDuration = ta2.getInt(8, mBottomView.animationDuration);

        mBottomView.tier = ValueTier.values[ta2.getInt(1, mBottomView.tier.level)];

        if (ta2.hasValue(2)) {
            mBottomView.arrowImage.setImageDrawable(ta2.getDrawable(2));
        } else if (mBottomView.arrowImage.getDrawable() == null) {
            mBottomView.arrowDrawable = new ArrowDrawable();
            mBottomView.arrowDrawable.setColor(0xff666666);
            mBottomView.arrowImage.setImageDrawable(mBottomView.arrowDrawable);
        }
        if (ta2.hasValue(5)) {
            mBottomView.progressImage.setImageDrawable(ta2.getDrawable(5));
        } else if (mBottomView.progressImage.getDrawable() == null) {
            mBottomView.progressDrawable = new PetalSpinnerDrawable();
            mBottomView.progressDrawable.setColor(0xff666666);
            mBottomView.progressImage.setImageDrawable(mBottomView.progressDrawable);
        }

        if (ta2.hasValue(17)) {
            mBottomView.titleText.setTextSize(TypedValue.COMPLEX_UNIT_PX, ta2.getDimensionPixelSize(17, EaseInterpolator.dpToPixels(16)));
        }

        if (ta2.hasValue(9)) {
            int color = ta2.getColor(9, 0);
            mBottomView.primaryColorSet = true;
            mBottomView.primaryColor = color;
            if (mBottomView.marker != null) {
                ((PullRefreshLayout.Kernel) mBottomView.marker).onPrimaryColor(mBottomView, color);
            }
        }
        if (ta2.hasValue(0)) {
            // Footer text colour goes through applyColor rather than setTextColor.
            mBottomView.applyColor(ta2.getColor(0, 0));
        }
        if (ta2.hasValue(14)) {
            mBottomView.pullingText = ta2.getString(14);
        } else {
            mBottomView.pullingText = mBottomView.getContext().getString(R.string.srl_footer_pulling);
        }
        if (ta2.hasValue(16)) {
            mBottomView.releaseText = ta2.getString(16);
        } else {
            mBottomView.releaseText = mBottomView.getContext().getString(R.string.srl_footer_release);
        }
        if (ta2.hasValue(12)) {
            mBottomView.loadingText = ta2.getString(12);
        } else {
            mBottomView.loadingText = mBottomView.getContext().getString(R.string.srl_footer_loading);
        }
        if (ta2.hasValue(15)) {
            mBottomView.refreshingText = ta2.getString(15);
        } else {
            mBottomView.refreshingText = mBottomView.getContext().getString(R.string.srl_footer_refreshing);
        }
        if (ta2.hasValue(11)) {
            mBottomView.finishText = ta2.getString(11);
        } else {
            mBottomView.finishText = mBottomView.getContext().getString(R.string.srl_footer_finish);
        }
        if (ta2.hasValue(10)) {
            mBottomView.failedText = ta2.getString(10);
        } else {
            mBottomView.failedText = mBottomView.getContext().getString(R.string.srl_footer_failed);
        }
        if (ta2.hasValue(13)) {
            mBottomView.nothingText = ta2.getString(13);
        } else {
            // nothingText exists only on the footer.
            mBottomView.nothingText = mBottomView.getContext().getString(R.string.srl_footer_nothing);
        }
        ta2.recycle();

        mBottomView.progressImage.animate().setInterpolator(null);
        mBottomView.titleText.setText(mBottomView.isInEditMode() ? mBottomView.loadingText : mBottomView.pullingText);
        if (mBottomView.isInEditMode()) {
            mBottomView.arrowImage.setVisibility(GONE);
        } else {
            mBottomView.progressImage.setVisibility(GONE);
        }
        mBottomView.setTag(StringDecoder.decode(new byte[]{},
                new byte[]{}));
        // The footer uses the muted text colour, while the header uses the primary colour.
        mBottomView.applyColor(UiFactory.colorTextMuted);
        mBottomView.titleText.setTextSize(13f);
        if (mBottomView.marker != null) {
            ((PullRefreshLayout.Kernel) mBottomView.marker).onBind(mBottomView);
        }
        mBottomView.animationDuration = 0;
        mBottomView.pullingText = StringDecoder.decode(new byte[]{},
                new byte[]{});
        mBottomView.releaseText = StringDecoder.decode(new byte[]{},
                new byte[]{});
        mBottomView.loadingText = StringDecoder.decode(new byte[]{},
                new byte[]{});
        mBottomView.refreshingText = StringDecoder.decode(new byte[]{},
                new byte[]{});
        // finishText and failedText share one value, as in the header.
        mBottomView.finishText = mBottomView.failedText = StringDecoder.decode(new byte[]{},
                new byte[]{});
        mBottomView.nothingText = StringDecoder.decode(new byte[]{},
                new byte[]{});
        mBottomView.titleText.setText(mBottomView.pullingText);
        this.setFooter(mBottomView);

        // hasHeader is always true and hasFooter follows onLoadMore; updateState passes these
        // flags to canTrigger.
        this.hasHeader = true;
        this.hasFooter = onLoadMore != null;
        this.refreshEnabled = true;
        this.refreshing = false;
        this.overScrollEnabled = true;
        // flingState may be null, so both accesses to its config are guarded.
        if (this.flingState != null) {
            this.flingState.config.enabled = true;
        }
        this.autoLoadEnabled = true;
        this.rebounding = false;
        this.loadLocked = false;
        this.refreshLocked = false;
        // isSelectable passes only when the scroll view cannot scroll further up (at its top), and
        // isDraggable only when it cannot scroll further down (at its bottom). Both refuse while
        // the press hit an EditText or refreshing is disabled.
        this.touchFilter = new ViewFilter() {
            @Override
            public final boolean isSelectable(View origin) {
                return !touchInContent && !isRefreshDisabled.getAsBoolean() && !scrollView.canScrollVertically(-1);
            }

            @Override
            public final boolean isDraggable(View origin) {
                return !touchInContent && !isRefreshDisabled.getAsBoolean() && !scrollView.canScrollVertically(+1);
            }
        };
        if (this.flingState != null) {
            this.flingState.config.filter = touchFilter;
        }
        // Gesture triggers go through runWithStateUpdate, so header and footer state is resynced
        // after every callback.
        this.hostBridge = () -> runWithStateUpdate(false);
        this.collector = () -> runWithStateUpdate(true);
        hasFooter = onLoadMore != null;
    }
}
