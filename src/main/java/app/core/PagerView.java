/*
 * Vertical layout with a scrollable TabLayout above a ViewPager2, whose pages are views built
 * once, one per NamedValue tab. The adapter moves each prebuilt view into a recycled FrameLayout
 * holder when it binds. The TabLayoutMediator labels the tabs through Adapter(9, tabs). On window
 * attach the view restores its initial tab, re-attaches the mediator and registers callbacks that
 * post updateTask once the pager is idle; detaching undoes each step. onMeasure sets the pager's
 * height so the view wraps its pages.
 */
package app.core;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager2.widget.ViewPager2;

import com.google.android.material.tabs.TabLayout;
import com.google.android.material.tabs.TabLayoutMediator;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public final class PagerView extends LinearLayout {
    public final List<NamedValue> tabs;
    public final Callbacks.Listener tabFactory;
    /**
     * Prebuilt page views in the same order as tabs; both the adapter and onMeasure read this
     * list.
     */
    public final ArrayList tabViews = new ArrayList();
    /**
     * Index of the last tab whose name matched the requested id, or 0 if none matched. It is
     * final, so every attach returns to this tab.
     */
    public final int selectedIndex;
    public String selectedId;
    public final ViewPager2 pager;
    public final TabLayoutMediator mediator;
    public boolean attached;
    /**
     * This class only ever sets it to null, on detach.
     */
    public Runnable pendingUpdate;
    /**
     * Each post is preceded by removeCallbacks, so at most one copy is queued.
     */
    public final ActionRunnable2 updateTask = new ActionRunnable2(14, this);
    // Re-posts the update task once the pager is idle again.
    public final ViewPager2.OnPageChangeCallback pageListener = new ViewPager2.OnPageChangeCallback() {
        @Override
        public final void onPageScrollStateChanged(int state) {
            PagerView view = PagerView.this;
            view.removeCallbacks(view.updateTask);
            // State 0 is SCROLL_STATE_IDLE. While dragging or settling, the task is only removed,
            // so it waits until scrolling ends.
            if (view.attached && state == 0) {
                view.post(view.updateTask);
            }
        }

        @Override
        public final void onPageSelected(int position) {
            PagerView view = PagerView.this;
            view.removeCallbacks(view.updateTask);
            // A page can be selected mid-scroll, so posting happens only when already idle; the
            // settle-to-idle case is left to onPageScrollStateChanged.
            if (view.attached && view.pager.getScrollState() == ViewPager2.SCROLL_STATE_IDLE) {
                view.post(view.updateTask);
            }
        }
    };

    public PagerView(Context context, List tabs, String selectedId, NetworkFetcher fetcher, Callbacks.Listener tabFactory) {
        super(context);
        this.tabs = tabs;
        this.tabFactory = tabFactory;
        setTag(StringDecoder.decode(new byte[]{},
                new byte[]{}));
        setOrientation(VERTICAL);
        int selectedIndex = 0;
        // For example, names a, b, c with selectedId "b" give index 1. Duplicate names resolve to
        // the last match.
        for (int index = 0; index < tabs.size(); index++) {
            NamedValue tab = (NamedValue) tabs.get(index);
            if (tab.name.equals(selectedId)) {
                selectedIndex = index;
            }
            ItemDetails details = (ItemDetails) fetcher.handler;
            Callbacks.Listener listener = (Callbacks.Listener) fetcher.listener;
            View view = DensityUtils.createTabView((Activity) fetcher.context, details, listener, tab);
            // Each page view is tagged with a fixed prefix followed by its tab name.
            view.setTag(StringDecoder.decode(new byte[]{},
                    new byte[]{}) + tab.name);
            this.tabViews.add(view);
        }
        this.selectedIndex = selectedIndex;
        // null when there are no tabs, since tabs.get(0) would throw.
        this.selectedId = tabs.isEmpty() ? null : ((NamedValue) tabs.get(selectedIndex)).name;
        TabLayout tabLayout = new TabLayout(context);
        tabLayout.setTag(StringDecoder.decode(new byte[]{},
                new byte[]{}));
        tabLayout.setTabMode(TabLayout.MODE_SCROLLABLE);
        tabLayout.setTabGravity(TabLayout.GRAVITY_START);
        tabLayout.setInlineLabel(true);
        int mutedColor = UiFactory.colorTextMuted;
        int primaryColor = UiFactory.colorPrimary;
        tabLayout.setTabTextColors(mutedColor, primaryColor);
        tabLayout.setSelectedTabIndicatorColor(primaryColor);
        addView(tabLayout, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutFactory.toDp(context, 48)));
        this.pager = new ViewPager2(context);
        this.pager.setTag(StringDecoder.decode(new byte[]{},
                new byte[]{}));
        this.pager.setOrientation(HORIZONTAL);
        // One neighbouring page on each side stays laid out off-screen.
        this.pager.setOffscreenPageLimit(1);
        // Framework state saving is off, so the selection always comes from selectedIndex on
        // attach. Child 0 is the pager's internal RecyclerView, which has nested scrolling turned
        // off.
        this.pager.setSaveEnabled(false);
        ((RecyclerView) this.pager.getChildAt(0)).setNestedScrollingEnabled(false);
        this.pager.setAdapter(new TabPagerAdapter());
        // Jumps straight to the initial page without animation, and only when pages exist.
        if (!tabs.isEmpty()) {
            this.pager.setCurrentItem(selectedIndex, false);
        }
        // The 1 px height is a placeholder that onMeasure replaces with the tallest page's height.
        LayoutParams params = new LayoutParams(LayoutParams.MATCH_PARENT, 1);
        params.topMargin = LayoutFactory.toDp(context, 12);
        addView(this.pager, params);
        this.mediator = new TabLayoutMediator(tabLayout, this.pager, new Adapter(9, tabs));
        // The mediator is attached here and again on each attach, because onDetachedFromWindow
        // detaches it.
        this.mediator.attach();
        if (tabs.isEmpty()) {
            setVisibility(GONE);
        }
    }

    @Override
    public final void onAttachedToWindow() {
        super.onAttachedToWindow();
        List<NamedValue> tabs = this.tabs;
        boolean empty = tabs.isEmpty();
        ViewPager2 pager = this.pager;
        // The initial tab is restored on every attach, so a page chosen before a detach is not
        // kept.
        if (!empty) {
            int selectedIndex = this.selectedIndex;
            pager.setCurrentItem(selectedIndex, false);
            this.selectedId = tabs.get(selectedIndex).name;
        }
        TabLayoutMediator mediator = this.mediator;
        if (!mediator.isAttached()) {
            mediator.attach();
        }
        // The callback is registered on each attach and unregistered on detach, so it is never
        // registered twice.
        pager.registerOnPageChangeCallback(this.pageListener);
        this.attached = true;
    }

    @Override
    public final void onDetachedFromWindow() {
        // attached is cleared and the queued task removed before the callbacks go away, so nothing
        // posts the task afterwards.
        this.attached = false;
        this.pendingUpdate = null;
        removeCallbacks(this.updateTask);
        this.pager.unregisterOnPageChangeCallback(this.pageListener);
        this.mediator.detach();
        super.onDetachedFromWindow();
    }

    // Sizes the pager to the tallest page.
    @Override
    public final void onMeasure(int widthMeasureSpec, int unusedHeightMeasure) {
        // Width minus horizontal padding, floored at 0. With zero width the pager keeps its
        // previous height.
        int availableWidth = Math.max(0, MeasureSpec.getSize(widthMeasureSpec) - getPaddingLeft() - getPaddingRight());
        int maxHeight = 1;
        if (availableWidth > 0) {
            ArrayList tabViews = this.tabViews;
            if (!tabViews.isEmpty()) {
                Iterator it = tabViews.iterator();
                while (it.hasNext()) {
                    View view = (View) it.next();
                    // Each page is measured at the exact width with unbounded height. For example,
                    // pages of 120, 300 and 80 px set the pager to 300 px, and the result is never
                    // below 1.
                    view.measure(MeasureSpec.makeMeasureSpec(availableWidth, MeasureSpec.EXACTLY),
                            MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
                    maxHeight = Math.max(maxHeight, view.getMeasuredHeight());
                }
                // The height is set before super.onMeasure, so LinearLayout uses it in this same
                // pass.
                this.pager.getLayoutParams().height = maxHeight;
            }
        }
        super.onMeasure(widthMeasureSpec, unusedHeightMeasure);
    }

    /**
     * Item count follows tabs, and position n shows tabViews entry n.
     */
    public final class TabPagerAdapter extends RecyclerView.Adapter {
        @Override
        public final int getItemCount() {
            return tabs.size();
        }

        @Override
        public final void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            PageViewHolder pageHolder = (PageViewHolder) holder;
            // A view can have only one parent, so it is removed from its previous holder first;
            // otherwise addView would throw IllegalStateException.
            View view = (View) tabViews.get(position);
            ViewGroup parent = (ViewGroup) view.getParent();
            if (parent != null) {
                parent.removeView(view);
            }
            FrameLayout container = pageHolder.container;
            // Clears whatever page this recycled holder showed before.
            container.removeAllViews();
            container.addView(view, new FrameLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        }

        @Override
        public final RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            // Holders fill the pager with MATCH_PARENT, which ViewPager2 requires of its pages.
            FrameLayout layout = new FrameLayout(parent.getContext());
            layout.setLayoutParams(new ViewGroup.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
            return new PageViewHolder(layout);
        }
    }

    public static final class PageViewHolder extends RecyclerView.ViewHolder {
        public final FrameLayout container;

        public PageViewHolder(FrameLayout container) {
            super(container);
            this.container = container;
        }
    }
}
