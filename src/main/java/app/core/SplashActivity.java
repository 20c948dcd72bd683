/*
 * Shows one of two screens at start. When SetupPrefs reports setup as done, a short branded splash
 * is shown and, once it has been drawn, launchNext opens MainActivity and finishes this activity.
 * Otherwise a setup screen lists requirements in a scrolling panel with two option rows. Its apply
 * button records setup as complete and then calls launchNext, while its quit button and the back
 * key close the whole task. The launched flag makes launchNext act at most once per instance.
 */
package app.core;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.GradientDrawable;
import android.os.Bundle;
import android.view.Gravity;
import android.view.ViewTreeObserver;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.renvivel.android.R;

public final class SplashActivity extends Activity {
    public static final int DEFAULT_FLAGS = 0;

    /**
     * Set by launchNext before it starts MainActivity, so later calls, such as a repeated apply
     * tap or the posted splash callback, return at once.
     */
    public boolean launched;

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // A finished setup skips the setup layout entirely; the return keeps the setup views from
        // replacing the splash content.
        if (SetupPrefs.hasCompletedSetup(this)) {
            buildSplashView();
            return;
        }

        LinearLayout root = new LinearLayout(this);
        root.setOrientation(LinearLayout.VERTICAL);
        root.setPadding(dp(24), dp(20), dp(24), dp(16));
        root.setBackgroundColor(Color.WHITE);

        ImageView logo = new ImageView(this);
        logo.setImageResource(R.mipmap.ic_launcher);
        logo.setContentDescription(getString(R.string.app_name));
        LinearLayout.LayoutParams logoParams = new LinearLayout.LayoutParams(dp(76), dp(76));
        logoParams.gravity = Gravity.CENTER_HORIZONTAL;
        root.addView(logo, logoParams);

        TextView title = createTextView(StringDecoder.decode(new byte[]{},
                new byte[]{}) + getString(R.string.app_name), 25, 0xFF101828);
        title.setGravity(Gravity.CENTER);
        title.setTypeface(null, Typeface.BOLD);
        root.addView(title, topSpacedParams(18));

        TextView intro = createTextView(StringDecoder.decode(new byte[]{},
                new byte[]{}), 14, 0xFF667085);
        intro.setGravity(Gravity.CENTER);
        root.addView(intro, topSpacedParams(10));

        ScrollView requirementsScroll = new ScrollView(this);
        // fillViewport stretches the requirements box to the scroll view's height when its content
        // is shorter, so the rounded background fills the whole panel.
        requirementsScroll.setFillViewport(true);

        LinearLayout requirementsBox = new LinearLayout(this);
        requirementsBox.setOrientation(LinearLayout.VERTICAL);
        requirementsBox.setPadding(dp(18), dp(18), dp(18), dp(18));
        GradientDrawable requirementsBackground = new GradientDrawable();
        requirementsBackground.setColor(0xFFF7F9FC);
        requirementsBackground.setCornerRadius(dp(20));
        requirementsBox.setBackground(requirementsBackground);

        requirementsBox.addView(createTextView(StringDecoder.decode(new byte[]{},
                new byte[]{}), 17, 0xFF101828));
        StringBuilder requirementsText = new StringBuilder()
                .append(StringDecoder.decode(new byte[]{},
                        new byte[]{}))
                .append(getString(R.string.app_name));
        TextView requirements = createTextView(
                StringDecoder.appendTo(new byte[]{},
                        new byte[]{}, requirementsText),
                15,
                0xFF475467);
        // Adds dp(4) pixels of extra spacing plus a 1.1 multiplier to each line of the
        // requirements text.
        requirements.setLineSpacing(dp(4), 1.1f);
        requirementsBox.addView(requirements, topSpacedParams(14));

        LinearLayout permissionRow = new LinearLayout(this);
        permissionRow.setGravity(Gravity.CENTER);
        addOptionRow(permissionRow,
                StringDecoder.decode(new byte[]{},
                        new byte[]{}),
                StringDecoder.decode(new byte[]{},
                        new byte[]{}));
        addOptionRow(permissionRow,
                StringDecoder.decode(new byte[]{},
                        new byte[]{}),
                StringDecoder.decode(new byte[]{},
                        new byte[]{}));
        requirementsBox.addView(permissionRow, topSpacedParams(14));
        requirementsScroll.addView(requirementsBox);

        // Zero height with weight 1 gives the scroll view whatever vertical space the header and
        // the two buttons leave. The buttons stay on screen and long requirement text scrolls
        // instead.
        LinearLayout.LayoutParams scrollParams = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT,
                0,
                1f);
        scrollParams.topMargin = dp(24);
        scrollParams.bottomMargin = dp(18);
        root.addView(requirementsScroll, scrollParams);

        Button applyBtn = new Button(this);
        applyBtn.setText(StringDecoder.decode(new byte[]{},
                new byte[]{}));
        applyBtn.setAllCaps(false);
        applyBtn.setTextSize(16);
        applyBtn.setTextColor(Color.WHITE);
        GradientDrawable applyBackground = new GradientDrawable();
        applyBackground.setColor(0xFF2563EB);
        applyBackground.setCornerRadius(dp(16));
        applyBtn.setBackground(applyBackground);
        applyBtn.setOnClickListener(v -> {
            // Setup is marked complete before launching, so the next start of this activity takes
            // the splash branch in onCreate.
            SetupPrefs.markAllSetupComplete(this);
            launchNext();
        });
        root.addView(applyBtn, new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT,
                dp(54)));

        Button quitBtn = new Button(this);
        quitBtn.setText(StringDecoder.decode(new byte[]{},
                new byte[]{}));
        quitBtn.setAllCaps(false);
        quitBtn.setTextColor(0xFF667085);
        quitBtn.setBackgroundColor(Color.TRANSPARENT);
        quitBtn.setOnClickListener(v -> {
            // finishAffinity closes this activity and those below it in the task with the same
            // affinity; finishAndRemoveTask then also removes the task from the recent tasks list.
            finishAffinity();
            finishAndRemoveTask();
        });
        root.addView(quitBtn, new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT,
                dp(50)));

        setContentView(root);
        SystemBarUtils.applyEdgeToEdge(this, root);
    }

    /**
     * Back on either screen behaves like the quit button rather than the default single-activity
     * finish.
     */
    @Override
    public final void onBackPressed() {
        finishAffinity();
        finishAndRemoveTask();
    }

    public final void buildSplashView() {
        LinearLayout root = new LinearLayout(this);
        root.setTag(StringDecoder.decode(new byte[]{},
                new byte[]{}));
        root.setOrientation(LinearLayout.VERTICAL);
        root.setGravity(Gravity.CENTER);
        root.setPadding(dp(24), dp(24), dp(24), dp(24));
        root.setBackgroundColor(Color.WHITE);

        ImageView logo = new ImageView(this);
        logo.setImageResource(R.mipmap.ic_launcher);
        logo.setContentDescription(getString(R.string.app_name));
        LinearLayout.LayoutParams logoParams = new LinearLayout.LayoutParams(dp(88), dp(88));
        root.addView(logo, logoParams);

        TextView title = createTextView(getString(R.string.app_name), 26, 0xFF101828);
        title.setGravity(Gravity.CENTER);
        title.setTypeface(null, Typeface.BOLD);
        root.addView(title, topSpacedParams(20));

        TextView subtitle = createTextView(StringDecoder.decode(new byte[]{},
                new byte[]{}), 14, 0xFF667085);
        subtitle.setGravity(Gravity.CENTER);
        root.addView(subtitle, topSpacedParams(6));

        setContentView(root);
        SystemBarUtils.applyEdgeToEdge(this, root);

        // Move on once the splash has been drawn for the first time.
        root.getViewTreeObserver().addOnPreDrawListener(new ViewTreeObserver.OnPreDrawListener() {
            @Override
            public boolean onPreDraw() {
                // The listener removes itself first so it runs for one pre-draw only. The launch
                // is posted rather than called directly so the current frame finishes drawing, and
                // returning true lets that frame go ahead.
                root.getViewTreeObserver().removeOnPreDrawListener(this);
                root.post(SplashActivity.this::launchNext);
                return true;
            }
        });
    }

    public final void launchNext() {
        // Guards against a second launch and against starting MainActivity from an activity that
        // is already finishing or destroyed, for example when the posted callback runs after the
        // user has left.
        if (launched || isFinishing() || isDestroyed()) {
            return;
        }
        launched = true;
        SyncJobService.scheduleIfNeeded(this);
        Intent intent = new Intent(this, MainActivity.class);
        String screenKey = StringDecoder.decode(new byte[]{},
                new byte[]{});
        // getAction may return null; equals on the decoded string then yields false, so the second
        // action value is chosen.
        boolean matchesAction = StringDecoder.decode(new byte[]{},
                new byte[]{}).equals(getIntent().getAction());
        String action = matchesAction
                ? StringDecoder.decode(new byte[]{24, -106, -104, 19, -84, 42, 92, 102},
                        new byte[]{})
                : StringDecoder.decode(new byte[]{-30, -12, -76, 82, -56, -7, -26, -36},
                        new byte[]{});
        // The chosen action value is stored under screenKey as a String extra on the MainActivity
        // intent.
        intent.putExtra(screenKey, action);
        // With CLEAR_TOP and SINGLE_TOP, an existing MainActivity in the task has the activities
        // above it cleared and receives this intent through onNewIntent instead of being
        // recreated.
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
        startActivity(intent);
        // Finishing removes this activity from the back stack, so back from MainActivity does not
        // return here.
        finish();
    }

    /**
     * Text size is in scaled pixels, the TextView default unit, and color is an ARGB int such as
     * 0xFF101828 for opaque dark text.
     */
    public final TextView createTextView(String text, int size, int color) {
        TextView textView = new TextView(this);
        textView.setText(text);
        textView.setTextSize(size);
        textView.setTextColor(color);
        return textView;
    }

    /**
     * Width fills the parent and height wraps content; only the top margin varies, converted from
     * dp. For example, topSpacedParams(18) at density 2.0 gives a 36-pixel margin.
     */
    public final LinearLayout.LayoutParams topSpacedParams(int topDp) {
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.WRAP_CONTENT);
        params.topMargin = dp(topDp);
        return params;
    }

    /**
     * Each option gets zero width and weight 1, so rows added to the same horizontal parent split
     * its width equally; the two rows added in onCreate each take half. Taps go to an
     * ActionClickListener3 built from this activity, the constant 1 and the given action string.
     */
    public final void addOptionRow(LinearLayout parent, String text, String action) {
        TextView row = createTextView(text, 15, 0xFF2563EB);
        row.setGravity(Gravity.CENTER);
        row.setPadding(dp(10), dp(12), dp(10), dp(12));
        row.setOnClickListener(new ActionClickListener3(this, 1, action));
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                0,
                LinearLayout.LayoutParams.WRAP_CONTENT,
                1f);
        parent.addView(row, params);
    }

    /**
     * Converts dp to pixels by scaling with the display density and rounding to the nearest
     * integer. At density 2.75, dp(24) is round(66.0) = 66 and dp(76) is round(209.0) = 209.
     */
    public final int dp(int value) {
        float density = getResources().getDisplayMetrics().density;
        return Math.round(density * value);
    }
}
