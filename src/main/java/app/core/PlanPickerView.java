/*
 * Builds a plan chooser made of four stacked parts: a horizontally scrolling row of plan cards, a
 * page indicator, a detail panel for the selected plan, and a bar with that plan's price and
 * purchase button. Card clicks, card focus, a scroll coming to rest near a card, and
 * PlanScrollHelper all lead into selectPlan. selectPlan restyles the cards, updates the indicator,
 * rebuilds the details through showDetails and posts layoutUpdater. SnapScrollView derives
 * pageWidth during measurement, and selectPlan defers any programmatic scroll until that width is
 * known. While attached, the view keeps scroll and global-layout listeners on its
 * ViewTreeObserver, and updateVisibility and requestDetailsUpdate report which part of the
 * selected plan is on screen to Analytics.
 */
package app.core;

import android.content.Context;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.graphics.drawable.GradientDrawable;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.renvivel.android.R;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/**
 * The child-view fields are final but stay null when the plan list is empty, so showDetails and
 * the visibility code may only run on a picker built with at least one plan.
 */
public final class PlanPickerView extends LinearLayout {
    /**
     * The constructor selects this index without scrolling, so the first card is styled as
     * selected before any layout.
     */
    public static final int INITIAL_INDEX = 0;

    public final List<PlanItem> plans;
    public final Callbacks.Listener dataSource;
    public final LinearLayout planRow;
    public final TextView pageIndicator;
    public final LinearLayout featureContainer;
    public final LinearLayout summaryBar;
    public final SnapScrollView scrollView;
    /**
     * Posted on attach and after every selection change, and removed again on detach.
     */
    public final TimeoutTask layoutUpdater = new TimeoutTask(12, this);
    public final ScrollListener scrollListener = new ScrollListener(this);
    public final LayoutListener layoutListener = new LayoutListener(this);

    /**
     * Starts below any valid index, so the first selectPlan call always counts as a change and
     * styles every card.
     */
    public int selectedIndex = -1;
    /**
     * Stays 0 until SnapScrollView.onMeasure sees a positive width; selectPlan and onScrollChanged
     * treat 0 or less as not yet known.
     */
    public int pageWidth;
    /**
     * Raised around scrollTo so that onScrollChanged, which the scroll view calls synchronously,
     * does not turn the picker's own scroll back into a selection.
     */
    public boolean scrollingProgrammatically;
    /**
     * Set when a scroll is requested before pageWidth exists, and cleared by
     * SnapScrollView.onLayout when it replays that scroll.
     */
    public boolean pendingReposition;
    /**
     * Written by updateVisibility and passed on by requestDetailsUpdate.
     */
    public String visibleState = StringDecoder.decode(new byte[]{}, new byte[]{});
    public String visiblePlanId = "";
    /**
     * Kept so that detach removes the listeners from the same observer they were added to.
     */
    public ViewTreeObserver scrollObserver;

    /**
     * The raw list is kept as passed. Card i in planRow must stay plan i, because selectPlan and
     * the scroll math both address cards by plan index.
     */
    public PlanPickerView(Context context, ArrayList plans, Callbacks.Listener dataSource) {
        super(context);
        this.plans = plans;
        this.dataSource = dataSource;
        setOrientation(LinearLayout.VERTICAL);
        setTag(StringDecoder.decode(new byte[]{}, new byte[]{}));
        // An empty list leaves the picker with no children, and selectPlan then rejects every
        // index.
        if (plans.isEmpty()) {
            planRow = null;
            scrollView = null;
            pageIndicator = null;
            featureContainer = null;
            summaryBar = null;
            return;
        }
        planRow = new LinearLayout(context);
        planRow.setOrientation(LinearLayout.HORIZONTAL);
        planRow.setGravity(Gravity.TOP);
        scrollView = new SnapScrollView(context);
        scrollView.setTag(StringDecoder.decode(new byte[]{}, new byte[]{}));
        scrollView.setHorizontalScrollBarEnabled(false);
        scrollView.setOverScrollMode(View.OVER_SCROLL_NEVER);
        scrollView.setClipToPadding(false);
        // WRAP_CONTENT lets the row grow wider than the viewport, which is what makes horizontal
        // scrolling possible.
        scrollView.addView(planRow, new FrameLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
        addView(scrollView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        for (int i = 0; i < plans.size(); i++) {
            PlanItem plan = (PlanItem) plans.get(i);
            final int index = i;
            LinearLayout card = createPlanCard(context, plan);
            card.setOnClickListener(new ItemClickListener(this, index));
            card.setOnFocusChangeListener(new FocusChangeListener2(this, index));
            // 240dp is only a starting width; SnapScrollView.onMeasure replaces it with pageWidth
            // once the viewport width is known.
            LinearLayout.LayoutParams cardParameters = new LinearLayout.LayoutParams(UiFactory.dpToPx(context, 240), LayoutParams.WRAP_CONTENT);
            // The 12dp gap goes only between cards and must match the 12dp that selectPlan and
            // onScrollChanged add to pageWidth. For example, with a pageWidth of 820px and a 36px
            // gap, card i starts at 856 × i.
            if (i + 1 < plans.size()) {
                cardParameters.rightMargin = UiFactory.dpToPx(context, 12);
            }
            planRow.addView(card, cardParameters);
        }
        LinearLayout pageBar = AppBootstrap.createGravityLayout(context, Gravity.CENTER_VERTICAL);
        // Either branch adds a weight-1 child to the left of the indicator, so pageIndicator
        // always sits at the end of the bar.
        if (plans.size() > 1) {
            pageBar.addView(UiFactory.createLabel(context, StringDecoder.decode(new byte[]{}, new byte[]{}), 12.0f, UiFactory.colorTextMuted, false), new LinearLayout.LayoutParams(0, LayoutParams.WRAP_CONTENT, 1.0f));
        } else {
            pageBar.addView(new View(context), new LinearLayout.LayoutParams(0, 1, 1.0f));
        }
        pageIndicator = UiFactory.createLabel(context, "", 12.0f, UiFactory.colorPrimary, true);
        pageIndicator.setTag(StringDecoder.decode(new byte[]{}, new byte[]{}));
        pageBar.addView(pageIndicator);
        addView(pageBar, topMarginParams(10));
        featureContainer = new LinearLayout(context);
        featureContainer.setOrientation(LinearLayout.VERTICAL);
        featureContainer.setTag(StringDecoder.decode(new byte[]{}, new byte[]{}));
        featureContainer.setPadding(UiFactory.dpToPx(context, 20), UiFactory.dpToPx(context, 20), UiFactory.dpToPx(context, 20), UiFactory.dpToPx(context, 20));
        featureContainer.setBackground(createBackground(UiFactory.colorSlate200));
        addView(featureContainer, topMarginParams(18));
        summaryBar = new LinearLayout(context);
        summaryBar.setTag(StringDecoder.decode(new byte[]{}, new byte[]{}));
        addView(summaryBar, topMarginParams(18));
        // No scroll is requested here because pageWidth is still 0.
        selectPlan(INITIAL_INDEX, false);
    }

    @Override
    public final void onAttachedToWindow() {
        super.onAttachedToWindow();
        // The observer is fetched on attach because the one returned before attachment can be
        // replaced when the view joins a window.
        scrollObserver = getViewTreeObserver();
        scrollObserver.addOnScrollChangedListener(scrollListener);
        scrollObserver.addOnGlobalLayoutListener(layoutListener);
        // Runs the updater once the first layout has been queued.
        post(layoutUpdater);
    }

    @Override
    public final void onDetachedFromWindow() {
        // The queued updater is dropped first so it cannot run after detach. The isAlive check is
        // needed because a dead ViewTreeObserver throws IllegalStateException on removal.
        removeCallbacks(layoutUpdater);
        if (scrollObserver != null && scrollObserver.isAlive()) {
            scrollObserver.removeOnScrollChangedListener(scrollListener);
            scrollObserver.removeOnGlobalLayoutListener(layoutListener);
        }
        scrollObserver = null;
        super.onDetachedFromWindow();
    }

    /**
     * Out-of-range indexes return without effect. Restyling happens only when the index changes,
     * but the scroll step runs every time, so re-selecting the current plan with reposition set
     * still scrolls to it.
     */
    public final void selectPlan(int index, boolean reposition) {
        if (index < 0 || index >= plans.size()) {
            return;
        }
        boolean changed = index != selectedIndex;
        selectedIndex = index;
        if (changed) {
            for (int i = 0; i < plans.size(); i++) {
                View card = planRow.getChildAt(i);
                boolean selected = i == index;
                card.setSelected(selected);
                PlanItem item = plans.get(i);
                GradientDrawable background;
                if (!selected) {
                    background = createBackground(UiFactory.colorSlate200);
                } else {
                    // The selected card gets a gradient and a 2dp stroke, in a purple scheme when
                    // isAdvanced finds a matching feature and in the primary-colour scheme
                    // otherwise.
                    background = new GradientDrawable(GradientDrawable.Orientation.TL_BR, isAdvanced(item) ? new int[]{0xFFF7F2FF, 0xFFEDE5FF} : new int[]{0xFFEFF6FF, 0xFFE1ECFF});
                    background.setCornerRadius(UiFactory.dpToPx(getContext(), 20));
                    background.setStroke(UiFactory.dpToPx(getContext(), 2), isAdvanced(item) ? 0xFF7050B8 : UiFactory.colorPrimary);
                }
                card.setBackground(background);
                // The label is found by tag, so this depends on createPlanCard tagging its header
                // label with the same string.
                TextView badge = (TextView) card.findViewWithTag(StringDecoder.decode(new byte[]{}, new byte[]{}));
                badge.setText(selected ? StringDecoder.decode(new byte[]{}, new byte[]{}) : StringDecoder.decode(new byte[]{}, new byte[]{}));
                card.setContentDescription(plans.get(i).name + StringDecoder.decode(new byte[]{}, new byte[]{}) + formatPrice(plans.get(i))
                        + StringDecoder.decode(new byte[]{}, new byte[]{}) + (selected ? StringDecoder.decode(new byte[]{}, new byte[]{}) : StringDecoder.decode(new byte[]{}, new byte[]{})));
            }
            // The position shown is 1-based: index 1 of 3 plans shows 2, a separator, then 3.
            pageIndicator.setText((index + 1) + StringDecoder.decode(new byte[]{}, new byte[]{}) + plans.size());
            showDetails(plans.get(index));
            // Posted after the detail panel has been rebuilt, so the updater runs on the new
            // content.
            post(layoutUpdater);
        }
        // Scrolling waits for the first measure when the page width is not known yet
        if (reposition && pageWidth <= 0) {
            pendingReposition = true;
        }
        if (reposition && pageWidth > 0) {
            scrollingProgrammatically = true;
            // The offset is one stride of card plus gap per index. With a pageWidth of 820px and a
            // 36px gap, index 2 scrolls to 1712px, which puts that card's left edge at the
            // viewport's start.
            scrollView.scrollTo((pageWidth + UiFactory.dpToPx(getContext(), 12)) * index, 0);
            scrollingProgrammatically = false;
        }
    }

    /**
     * Clears and rebuilds both featureContainer and summaryBar from the given plan on every call,
     * so nothing from the previously selected plan survives.
     */
    public final void showDetails(PlanItem item) {
        int accent = LayoutHelper.primaryColor;
        featureContainer.removeAllViews();
        Context context = featureContainer.getContext();
        LinearLayout intro = AppBootstrap.createGravityLayout(context, Gravity.CENTER_VERTICAL);
        UiFactory.IconView lock = new UiFactory.IconView(context, StringDecoder.decode(new byte[]{}, new byte[]{}),
                0, UiFactory.colorPrimary, 17.0f);
        lock.setImportantForAccessibility(IMPORTANT_FOR_ACCESSIBILITY_NO);
        intro.addView(lock, new LinearLayout.LayoutParams(UiFactory.dpToPx(context, 22), UiFactory.dpToPx(context, 24)));
        TextView introText = UiFactory.createLabel(context, StringDecoder.decode(new byte[]{}, new byte[]{}),
                14.0f, UiFactory.colorTextSecondary, true);
        LinearLayout.LayoutParams textParameters = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        textParameters.leftMargin = UiFactory.dpToPx(context, 7);
        intro.addView(introText, textParameters);
        featureContainer.addView(intro);
        featureContainer.addView(UiFactory.createLabel(context, item.name, 20.0f, LayoutHelper.primaryColor, true),
                LayoutHelper.createTopMargin(context, 12));
        // Blank or whitespace-only subtitles are skipped here and in createPlanCard.
        if (item.subtitle != null && !item.subtitle.trim().isEmpty()) {
            TextView subtitle = UiFactory.createLabel(context, item.subtitle, 14.0f, UiFactory.colorTextSecondary, false);
            subtitle.setTag(StringDecoder.decode(new byte[]{}, new byte[]{}));
            subtitle.setLineSpacing(UiFactory.dpToPx(context, 4), 1.0f);
            featureContainer.addView(subtitle, LayoutHelper.createTopMargin(context, 10));
        }
        // The detail panel summarises up to 5 entries where a card shows 3. includedCount builds
        // items from features alone, with an empty addon list, so add-ons are not counted.
        String summary = CardHelper.summarize(item.features, item.addons, 5);
        int includedCount = CardHelper.buildItems(item.features, Collections.emptyList()).size();
        if (summary != null) {
            StringBuilder builder = new StringBuilder()
                    .append(StringDecoder.decode(new byte[]{}, new byte[]{})).append(includedCount);
            TextView summaryText = UiFactory.createLabel(context, StringDecoder.joinDecoded(new byte[]{}, new byte[]{}, builder, summary),
                    13.0f, UiFactory.colorTextMuted, false);
            summaryText.setTag(StringDecoder.decode(new byte[]{}, new byte[]{}));
            summaryText.setLineSpacing(UiFactory.dpToPx(context, 3), 1.0f);
            featureContainer.addView(summaryText, LayoutHelper.createTopMargin(context, 10));
        }
        Long dev = LayoutHelper.findValue(item);
        String usage = item.note;
        // Each info panel has weight 1: a single panel fills the row, and two panels split it
        // evenly with the 10dp gap only before the second.
        if (dev != null || usage != null) {
            LinearLayout pair = new LinearLayout(context);
            if (dev != null) {
                pair.addView(LayoutHelper.createInfoPanel(context, StringDecoder.decode(new byte[]{}, new byte[]{}),
                        StringDecoder.decode(new byte[]{}, new byte[]{}) + dev + StringDecoder.decode(new byte[]{}, new byte[]{})),
                        new LinearLayout.LayoutParams(0, LayoutParams.MATCH_PARENT, 1.0f));
            }
            if (usage != null) {
                LinearLayout.LayoutParams parameters = new LinearLayout.LayoutParams(0, LayoutParams.MATCH_PARENT, 1.0f);
                if (dev != null) {
                    parameters.leftMargin = UiFactory.dpToPx(context, 10);
                }
                pair.addView(LayoutHelper.createInfoPanel(context, StringDecoder.decode(new byte[]{}, new byte[]{}), usage), parameters);
            }
            featureContainer.addView(pair, LayoutHelper.createTopMargin(context, 16));
        }
        List<CardItem> plus = new ArrayList<>();
        List<CardItem> other = new ArrayList<>();
        List<CardItem> cloud = new ArrayList<>();
        // Sort the plan's items into the three sections by their group
        for (CardItem card : CardHelper.buildItems(item.features, item.addons)) {
            // Sections are chosen by ordinal, so the order of the group enum decides placement.
            // Reordering its constants moves items between sections, and an ordinal above 2
            // matches no case, so that item is left out.
            switch (card.group.ordinal()) {
                case 0:
                    plus.add(card);
                    break;
                case 1:
                    other.add(card);
                    break;
                case 2:
                    cloud.add(card);
                    break;
            }
        }
        // Sections are appended in a fixed order after the intro, name, subtitle, summary and info
        // rows; updateVisibility scans these children from the second one on.
        LayoutHelper.addSection(featureContainer, StringDecoder.decode(new byte[]{}, new byte[]{}), StringDecoder.decode(new byte[]{}, new byte[]{}),
                plus, UiFactory.colorBlue50, UiFactory.colorPrimary);

        LayoutHelper.addSection(featureContainer, StringDecoder.decode(new byte[]{}, new byte[]{}), StringDecoder.decode(new byte[]{}, new byte[]{}),
                other, LayoutHelper.surfaceColor, LayoutHelper.accentColor);

        LayoutHelper.addSection(featureContainer, StringDecoder.decode(new byte[]{}, new byte[]{}), StringDecoder.decode(new byte[]{}, new byte[]{}),
                cloud, 0xFFE7F5F1, 0xFF2A8475);

        Context stickyContext = summaryBar.getContext();
        // Orientation, gravity, padding and background are reapplied on every rebuild, so calling
        // this repeatedly leaves the bar in the same state.
        summaryBar.removeAllViews();
        summaryBar.setOrientation(LinearLayout.HORIZONTAL);
        summaryBar.setGravity(Gravity.CENTER_VERTICAL);
        summaryBar.setPadding(UiFactory.dpToPx(stickyContext, 20), UiFactory.dpToPx(stickyContext, 12), UiFactory.dpToPx(stickyContext, 20), UiFactory.dpToPx(stickyContext, 12));
        summaryBar.setBackgroundColor(0xFFFFFFFF);
        LinearLayout totalColumn = LayoutHelper.createVerticalLayout(stickyContext);
        TextView mobileName = UiFactory.createLabel(stickyContext, item.name, 12.0f, UiFactory.colorTextMuted, false);
        mobileName.setSingleLine(true);
        mobileName.setEllipsize(TextUtils.TruncateAt.END);
        totalColumn.addView(mobileName);
        TextView mobilePrice = UiFactory.createLabel(stickyContext, formatPrice(item), 26.0f, UiFactory.colorPrimary, true);
        totalColumn.addView(mobilePrice, LayoutHelper.createTopMargin(stickyContext, 3));
        summaryBar.addView(totalColumn, new LinearLayout.LayoutParams(0, LayoutParams.WRAP_CONTENT, 1.0f));
        Button purchaseButton = new Button(stickyContext);
        purchaseButton.setText(item.buttonText);
        purchaseButton.setTextSize(15.0f);
        purchaseButton.setAllCaps(false);
        purchaseButton.setTypeface(Typeface.DEFAULT, Typeface.BOLD);
        purchaseButton.setSingleLine(true);
        purchaseButton.setEllipsize(TextUtils.TruncateAt.END);
        purchaseButton.setTextColor(0xFFFFFFFF);
        // Clearing the TextView minimum height leaves the 48dp view minimum as the only height
        // floor.
        purchaseButton.setMinHeight(0);
        purchaseButton.setMinimumHeight(UiFactory.dpToPx(stickyContext, 48));
        purchaseButton.setPadding(UiFactory.dpToPx(stickyContext, 12), UiFactory.dpToPx(stickyContext, 10),
                UiFactory.dpToPx(stickyContext, 12), UiFactory.dpToPx(stickyContext, 10));
        // Removing the state-list animator drops the platform's default press-elevation animation
        // for this button.
        purchaseButton.setStateListAnimator(null);
        GradientDrawable purchaseBackground = AppUtils3.createColorDrawable(UiFactory.colorPrimary);
        purchaseBackground.setCornerRadius(UiFactory.dpToPx(stickyContext, 14));
        purchaseButton.setBackground(purchaseBackground);
        // A disabled plan gets a disabled, half-transparent button, and no click listener is
        // attached to it.
        purchaseButton.setEnabled(item.enabled);
        purchaseButton.setAlpha(item.enabled ? 1.0f : 0.5f);
        purchaseButton.setContentDescription(item.description);
        if (item.enabled) {
            purchaseButton.setOnClickListener(new TaskClickListener(item, stickyContext, dataSource, 1));
        }
        LinearLayout.LayoutParams buttonParameters = new LinearLayout.LayoutParams(UiFactory.dpToPx(stickyContext, 148), LayoutParams.WRAP_CONTENT);
        buttonParameters.leftMargin = UiFactory.dpToPx(stickyContext, 12);
        summaryBar.addView(purchaseButton, buttonParameters);
    }

    /**
     * Builds the static content of one card. Its selection background, badge text and content
     * description are applied later by selectPlan.
     */
    public final LinearLayout createPlanCard(Context context, PlanItem item) {
        LinearLayout card = new LinearLayout(context);
        card.setOrientation(LinearLayout.VERTICAL);
        card.setMinimumHeight(UiFactory.dpToPx(context, 176));
        card.setPadding(UiFactory.dpToPx(context, 20), UiFactory.dpToPx(context, 18), UiFactory.dpToPx(context, 20), UiFactory.dpToPx(context, 18));
        // The tag combines a prefix with planId, so cards of plans with different ids can be told
        // apart through findViewWithTag.
        card.setTag(StringDecoder.decode(new byte[]{}, new byte[]{}) + item.planId);
        // Cards are made focusable so the focus listener attached in the constructor can fire.
        card.setFocusable(true);
        LinearLayout header = new LinearLayout(context);
        header.setGravity(Gravity.CENTER_VERTICAL);
        boolean member = isAdvanced(item);
        int accent = isAdvanced(item) ? 0xFF7050B8 : UiFactory.colorPrimary;
        View icon = IconViewFactory.createIconView(context,
                member ? R.drawable.ic_plan_member_advanced : R.drawable.ic_plan_member_basic,
                item.name, member ? 0xFFEEE7FF : 0xFFE4EEFF, accent);
        header.addView(icon, new LinearLayout.LayoutParams(UiFactory.dpToPx(context, 36), UiFactory.dpToPx(context, 36)));
        // Starts empty, and selectPlan fills it through its tag. Weight 1 with end gravity pushes
        // the text to the right of the icon.
        TextView header1 = UiFactory.createLabel(context, "", 12.0f, accent, true);
        header1.setTag(StringDecoder.decode(new byte[]{}, new byte[]{}));
        header1.setGravity(Gravity.END | Gravity.CENTER_VERTICAL);
        header.addView(header1, new LinearLayout.LayoutParams(0, LayoutParams.WRAP_CONTENT, 1.0f));
        card.addView(header);
        TextView name = UiFactory.createLabel(context, item.name, 19.0f, UiFactory.colorTextPrimary, true);
        name.setMaxLines(2);
        name.setEllipsize(TextUtils.TruncateAt.END);
        card.addView(name, topMarginParams(8));
        if (item.subtitle != null && !item.subtitle.trim().isEmpty()) {
            TextView subtitle = UiFactory.createLabel(context, item.subtitle, 12.0f, UiFactory.colorTextMuted, false);
            subtitle.setMaxLines(2);
            subtitle.setEllipsize(TextUtils.TruncateAt.END);
            card.addView(subtitle, topMarginParams(6));
        }
        card.addView(UiFactory.createLabel(context, formatPrice(item), 28.0f, accent, true),
                topMarginParams(14));
        // Unlike the subtitle, the note is shown whenever it is non-null, even when blank.
        if (item.note != null) {
            card.addView(UiFactory.createLabel(context, item.note, 13.0f, UiFactory.colorTextSecondary, false),
                    topMarginParams(5));
        }
        Long dev = LayoutHelper.findValue(item);
        if (dev != null) {
            StringBuilder builder = new StringBuilder().append(dev);
            card.addView(UiFactory.createLabel(context, StringDecoder.finishDecoded(new byte[]{}, new byte[]{}, builder), 12.0f, accent, true),
                    topMarginParams(10));
        }
        String summary = CardHelper.summarize(item.features, item.addons, 3);
        if (summary != null) {
            TextView features = UiFactory.createLabel(context, StringDecoder.decode(new byte[]{}, new byte[]{}) + summary, 11.0f,
                    UiFactory.colorTextMuted, false);
            features.setMaxLines(2);
            features.setEllipsize(TextUtils.TruncateAt.END);
            card.addView(features, topMarginParams(8));
        }
        return card;
    }

    /**
     * When colorBlue50 is pure white, the card gets the blue gradient; otherwise it gets a plain
     * white fill. The stroke is 2dp only for colorPrimary, so colorSlate200 gives a 1dp border.
     */
    public final GradientDrawable createBackground(int strokeColor) {
        GradientDrawable background = UiFactory.colorBlue50 == 0xFFFFFFFF
                ? new GradientDrawable(GradientDrawable.Orientation.TL_BR, new int[]{0xFFEFF6FF, 0xFFE1ECFF})
                : new GradientDrawable();
        if (UiFactory.colorBlue50 != 0xFFFFFFFF) {
            background.setColor(0xFFFFFFFF);
        }
        background.setCornerRadius(UiFactory.dpToPx(getContext(), 20));
        background.setStroke(UiFactory.dpToPx(getContext(), strokeColor == UiFactory.colorPrimary ? 2 : 1), strokeColor);
        return background;
    }

    /**
     * Full width and wrap-content height, with the given dp converted to pixels for this view's
     * context.
     */
    public final LinearLayout.LayoutParams topMarginParams(int dp) {
        LinearLayout.LayoutParams parameters = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        parameters.topMargin = UiFactory.dpToPx(getContext(), dp);
        return parameters;
    }

    /**
     * Returns true as soon as any feature item, with add-ons excluded, carries one of three ids.
     * The item list is rebuilt on every call, and this method runs for each card at creation and
     * on each restyle.
     */
    public static boolean isAdvanced(PlanItem item) {
        for (CardItem card : CardHelper.buildItems(item.features, Collections.emptyList())) {
            if (StringDecoder.decode(new byte[]{}, new byte[]{}).equals(card.id)
                    || StringDecoder.decode(new byte[]{}, new byte[]{}).equals(card.id)
                    || StringDecoder.decode(new byte[]{}, new byte[]{}).equals(card.id)) {
                return true;
            }
        }
        return false;
    }

    /**
     * A null priceCents gives a fixed text. Otherwise cents are divided by 100.0 and formatted
     * with Locale.ROOT, so the decimal separator does not follow the device locale; 1999 becomes
     * 19.99 before formatting.
     */
    public static String formatPrice(PlanItem item) {
        return item.priceCents == null ? StringDecoder.decode(new byte[]{}, new byte[]{}) : String.format(Locale.ROOT, StringDecoder.decode(new byte[]{}, new byte[]{}), item.priceCents / 100.0);
    }

    // Works out which part of the selected plan is currently visible on screen
    public final void updateVisibility() {
        // When detached, both results return to their initial values.
        if (!isAttachedToWindow()) {
            visibleState = StringDecoder.decode(new byte[]{}, new byte[]{});
            visiblePlanId = "";
            return;
        }
        // If layout is still pending, the previous values are kept unchanged.
        if (isLaidOut() && !isLayoutRequested()) {
            // Reporting is active only while the view is shown, a plan is selected, and that
            // plan's id matches a pattern; every other case gets a single fixed state.
            boolean active = isAttachedToWindow() && isLaidOut() && isShown()
                    && selectedIndex >= 0
                    && plans.get(selectedIndex).planId.matches(StringDecoder.decode(new byte[]{}, new byte[]{}));
            String state;
            if (active) {
                Rect visibleBounds = new Rect();
                // The scan starts at child 1, skipping the intro row that showDetails always adds
                // first. The first later child with a non-empty on-screen rectangle decides the
                // state; if none is visible, the result depends on whether the selected card
                // itself is on screen.
                int i = 1;
                while (true) {
                    if (i >= featureContainer.getChildCount()) {
                        state = planRow.getChildAt(selectedIndex).getGlobalVisibleRect(visibleBounds) && !visibleBounds.isEmpty()
                                ? StringDecoder.decode(new byte[]{}, new byte[]{})
                                : StringDecoder.decode(new byte[]{}, new byte[]{});
                        break;
                    }
                    View child = featureContainer.getChildAt(i);
                    if (child.isShown() && child.getGlobalVisibleRect(visibleBounds) && !visibleBounds.isEmpty()) {
                        state = StringDecoder.decode(new byte[]{}, new byte[]{});
                        break;
                    }
                    i++;
                }
            } else {
                state = StringDecoder.decode(new byte[]{}, new byte[]{});
            }
            visibleState = state;
            // For every state except one, the id reported is planId without its first four
            // characters, so a ten-character id yields its last six.
            visiblePlanId = !StringDecoder.decode(new byte[]{}, new byte[]{}).equals(visibleState)
                    ? plans.get(selectedIndex).planId.substring(4) : "";
        }
    }

    /**
     * Uses the same guards as updateVisibility, plus a selection check, so it never reports from a
     * detached, unlaid-out or unselected picker.
     */
    public final void requestDetailsUpdate() {
        if (!isAttachedToWindow() || !isLaidOut() || isLayoutRequested() || selectedIndex < 0) {
            return;
        }
        updateVisibility();
        Analytics analytics = Analytics.getInstance(getContext());
        // Passes the fresh state and id captured just above to the analytics task.
        analytics.executeLimited(new TaskRunnable4(analytics, visibleState, visiblePlanId, 3));
    }

    /**
     * Returns null for a null root, when no view under the root carries the picker's tag, or when
     * nothing is selected. The cast relies on the constructor giving the picker itself that tag.
     */
    public static String findSelectedPlanId(View root) {
        PlanPickerView picker = root == null ? null : (PlanPickerView) root.findViewWithTag(StringDecoder.decode(new byte[]{}, new byte[]{}));
        return picker != null && picker.selectedIndex >= 0 ? picker.plans.get(picker.selectedIndex).planId : null;
    }

    /**
     * Maps the currently selected plan to one of two configured target ids by its id prefix, then
     * selects and scrolls to the plan with that id.
     */
    public static final class PlanScrollHelper {
        public String primaryPlanId;
        public String fallbackPlanId;

        public final void scrollToPlan(View root) {
            String billing = findSelectedPlanId(root);
            if (billing == null) {
                return;
            }
            String target = billing.startsWith(StringDecoder.decode(new byte[]{}, new byte[]{})) ? primaryPlanId : fallbackPlanId;
            PlanPickerView picker = (PlanPickerView) root.findViewWithTag(StringDecoder.decode(new byte[]{}, new byte[]{}));
            // Nothing happens if the chosen target is unset or matches no plan. With duplicate
            // ids, the first match wins.
            if (picker != null && target != null) {
                for (int i = 0; i < picker.plans.size(); i++) {
                    if (target.equals(picker.plans.get(i).planId)) {
                        picker.selectPlan(i, true);
                        return;
                    }
                }
            }
        }
    }

    /**
     * Holds one plan's display data. The lists and map are stored as passed, so later changes by
     * the caller show through.
     */
    public static final class PlanItem {
        public final String planId;
        public final String name;
        public final String subtitle;
        public final String note;
        public final Long priceCents;
        public final String buttonText;
        public final String footer;
        public final String description;
        public final boolean enabled;
        public final boolean highlighted;
        public final List<String> features;
        public final List<Link> addons;
        public final Map<String, Long> quotas;

        public PlanItem(String planId, String name, String subtitle, String note, Long priceCents, String buttonText,
                         String footer, String description, boolean enabled, boolean highlighted,
                         List features, Map quotas, List addons) {
            this.planId = planId;
            this.name = name;
            this.subtitle = subtitle;
            this.note = note;
            this.priceCents = priceCents;
            this.buttonText = buttonText;
            this.footer = footer;
            this.description = description;
            this.enabled = enabled;
            this.highlighted = highlighted;
            this.features = features;
            this.addons = addons;
            this.quotas = quotas;
        }

        public PlanItem() {
            throw null;
        }
    }

    /**
     * An inner class, so it reads and writes the picker's pageWidth, plans, planRow and selection
     * flags directly.
     */
    public final class SnapScrollView extends HorizontalScrollView {
        public boolean touching;
        public final TaskCommand resetTouchRunnable = new TaskCommand(17, this);

        public SnapScrollView(Context context) {
            super(context);
        }

        @Override
        public final boolean dispatchTouchEvent(MotionEvent event) {
            // A new touch cancels any pending reset. Lifting or cancelling the touch schedules the
            // reset 160ms later.
            if (event.getActionMasked() == MotionEvent.ACTION_DOWN) {
                touching = true;
                removeCallbacks(resetTouchRunnable);
            } else if (event.getActionMasked() == MotionEvent.ACTION_UP
                    || event.getActionMasked() == MotionEvent.ACTION_CANCEL) {
                touching = false;
                postDelayed(resetTouchRunnable, 160L);
            }
            return super.dispatchTouchEvent(event);
        }

        // Selects the card nearest to the current scroll position
        @Override
        public final void onScrollChanged(int left, int top, int oldLeft, int oldTop) {
            super.onScrollChanged(left, top, oldLeft, oldTop);
            // Ignores the picker's own scrollTo calls, and ignores everything before the page
            // width is known, because the stride below would be meaningless.
            if (scrollingProgrammatically || pageWidth <= 0) {
                return;
            }
            // The stride is card plus gap. With a pageWidth of 820px and a 36px gap, left = 1300
            // gives 1.52, which rounds to 2, so selection flips halfway between cards. The result
            // is then clamped to the last plan.
            float progress = (float) left / (pageWidth + UiFactory.dpToPx(getContext(), 12));
            int target = Math.round(progress);
            target = Math.max(0, Math.min(plans.size() - 1, target));
            selectPlan(target, false);
            // Removing and reposting on every scroll event means the reset runs only once
            // scrolling has been quiet for 160ms.
            removeCallbacks(resetTouchRunnable);
            postDelayed(resetTouchRunnable, 160L);
        }

        @Override
        public final void onDetachedFromWindow() {
            removeCallbacks(resetTouchRunnable);
            super.onDetachedFromWindow();
        }

        // With several plans each card takes 82% of the width so the next one peeks in
        @Override
        public final void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
            // With 3 plans and a width of 1000px, pageWidth becomes 820 and the row gets 180px of
            // right padding, so the last card can scroll to the left edge. A single plan fills the
            // whole width.
            int width = MeasureSpec.getSize(widthMeasureSpec);
            if (width > 0) {
                int nextPageWidth = plans.size() == 1 ? width : Math.round(width * 0.82f);
                // Card widths are updated only when pageWidth changes, and before super.onMeasure,
                // so the row is measured with the new widths in the same pass.
                if (nextPageWidth != pageWidth) {
                    pageWidth = nextPageWidth;
                    for (int i = 0; i < planRow.getChildCount(); i++) {
                        LinearLayout.LayoutParams parameters = (LinearLayout.LayoutParams) planRow.getChildAt(i).getLayoutParams();
                        parameters.width = pageWidth;
                    }
                    planRow.setPadding(0, 0, Math.max(0, width - pageWidth), 0);
                }
            }
            super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        }

        @Override
        public final void onLayout(boolean changed, int left, int top, int right, int bottom) {
            super.onLayout(changed, left, top, right, bottom);
            // Replays a scroll that selectPlan deferred because pageWidth was still unknown; the
            // flag is cleared first so the replay runs only once.
            if (pendingReposition && pageWidth > 0) {
                pendingReposition = false;
                selectPlan(selectedIndex, true);
            }
        }
    }
}
