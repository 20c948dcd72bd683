package app.core;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

/**
 * The card panel a Pane shows (SignatureSection.createVerifyPanel): a scrolling column of titled cards holding button
 * groups, text sections and collapsible parts, with a bar at the bottom.
 */
public final class DialogBuilder extends ScrollView implements View.OnClickListener {
    public final LinearLayout body;

    public DialogBuilder(Activity activity) {
        super(activity);
        body = new LinearLayout(activity);
        body.setOrientation(LinearLayout.VERTICAL);
        int pad = UiFactory.dpToPx(activity, 16);
        body.setPadding(pad, pad, pad, pad);
        addView(body, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
    }

    /** Whether the activity can still host the panel: it is neither finishing nor destroyed. */
    public static boolean isReady(Activity activity) {
        return !activity.isFinishing() && !activity.isDestroyed();
    }

    public LinearLayout addCard(String title, String subtitle) {
        Context context = getContext();
        LinearLayout card = new LinearLayout(context);
        card.setOrientation(LinearLayout.VERTICAL);
        int pad = UiFactory.dpToPx(context, 14);
        card.setPadding(pad, pad, pad, pad);
        card.setBackground(AppUtils3.createColorDrawable(UiFactory.colorSlate50));
        card.addView(UiFactory.createLabel(context, title, 16f, UiFactory.colorTextPrimary, true));
        card.addView(UiFactory.createLabel(context, subtitle, 13f, UiFactory.colorTextSecondary, false));
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        params.bottomMargin = UiFactory.dpToPx(context, 12);
        body.addView(card, params);
        return card;
    }

    public void addGroup(LinearLayout card, String label, Button first, Button second) {
        card.addView(createHeader(label));
        LinearLayout row = new LinearLayout(getContext());
        row.addView(first, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1f));
        row.addView(second, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1f));
        card.addView(row, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
    }

    public void addSection(LinearLayout card, String label, TextView content, String hint) {
        card.addView(createHeader(label));
        card.addView(content, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        card.addView(UiFactory.createLabel(getContext(), hint, 12f, UiFactory.colorTextMuted, false));
    }

    /** A header that shows or hides the content below it when tapped; the content starts hidden. */
    public void addCollapsible(LinearLayout card, String label, TextView content) {
        TextView header = createHeader(label);
        header.setTag(content);
        header.setOnClickListener(this);
        content.setVisibility(View.GONE);
        card.addView(header);
        card.addView(content, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
    }

    public void addButtonBar(TextView bar) {
        body.addView(bar, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
    }

    public TextView createHeader(String label) {
        TextView header = UiFactory.createLabel(getContext(), label, 14f, UiFactory.colorTextPrimary, true);
        header.setPadding(0, UiFactory.dpToPx(getContext(), 10), 0, UiFactory.dpToPx(getContext(), 4));
        return header;
    }

    @Override
    public void onClick(View header) {
        View content = (View) header.getTag();
        content.setVisibility(content.getVisibility() == View.VISIBLE ? View.GONE : View.VISIBLE);
    }
}
