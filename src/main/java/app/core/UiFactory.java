package app.core;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

/** The screens' shared palette and small view factories: dp sizes, text labels, icon badges, styled dialogs. */
public final class UiFactory {
    public static final int colorPrimary = Color.rgb(37, 99, 235);
    public static final int colorBlue50 = Color.rgb(239, 246, 255);
    public static final int colorSlate50 = Color.rgb(248, 250, 252);
    public static final int colorSlate100 = Color.rgb(241, 245, 249);
    public static final int colorSlate200 = Color.rgb(226, 232, 240);
    public static final int colorTextPrimary = Color.rgb(15, 23, 42);
    public static final int colorTextSecondary = Color.rgb(51, 65, 85);
    public static final int colorTextMuted = Color.rgb(100, 116, 139);
    public static final int colorSuccess = Color.rgb(22, 163, 74);
    public static final int colorWarning = Color.rgb(217, 119, 6);
    public static final int colorDanger = Color.rgb(239, 68, 68);

    public static int dpToPx(Context context, int dp) {
        return Math.round(dp * context.getResources().getDisplayMetrics().density);
    }

    // A plain text button (ViewFactory's sync-entry action, ItemListDialog's copy); primary ones are filled.
    public static Button createButton(Context context, String text, boolean primary, Drawable icon,
                                      View.OnClickListener listener) {
        Button button = new Button(context);
        button.setText(text);
        button.setAllCaps(false);
        if (primary) {
            button.setTextColor(Color.WHITE);
            button.setBackground(AppUtils3.createColorDrawable(colorPrimary));
        }
        if (icon != null) {
            button.setCompoundDrawablesRelativeWithIntrinsicBounds(icon, null, null, null);
        }
        button.setOnClickListener(listener);
        return button;
    }

    // A plain or primary button with no icon and no listener yet (SignatureSection).
    public static Button createButton(Context context, String text, boolean primary) {
        return createButton(context, text, primary, null, null);
    }

    public static TextView createLabel(Context context, String text, float textSp, int color, boolean bold) {
        TextView label = new TextView(context);
        label.setText(text);
        label.setTextSize(textSp);
        label.setTextColor(color);
        label.setTypeface(Typeface.DEFAULT, bold ? Typeface.BOLD : Typeface.NORMAL);
        return label;
    }

    // A regular-weight label (SignatureSection's texts).
    public static TextView createTextView(Context context, String text, float textSp, int color) {
        return createLabel(context, text, textSp, color, false);
    }

    // An info row (SignatureSection's report and result rows): the first text as its title, the others as lines below.
    public static LinearLayout createInfoRow(Activity activity, String title, String... lines) {
        LinearLayout row = new LinearLayout(activity);
        row.setOrientation(LinearLayout.VERTICAL);
        row.addView(createLabel(activity, title, 14, colorTextPrimary, true));
        for (String line : lines) {
            row.addView(createLabel(activity, line, 13, colorTextSecondary, false));
        }
        return row;
    }

    /** The title bar's close icon: the account screens' close action. */
    public static TextView createCloseIcon(Activity activity, AuthController.Callback listener) {
        TextView icon = createLabel(activity, "\u00d7", 24f, colorTextSecondary, false);
        icon.setGravity(Gravity.CENTER);
        icon.setOnClickListener(view -> listener.onAction(AuthController.ACTION_CLOSE, null));
        return icon;
    }

    /** Builds, styles (on show) and shows a dialog. */
    public static AlertDialog showStyledDialog(AlertDialog.Builder builder, boolean fullWidth, boolean bottomAligned) {
        AlertDialog dialog = builder.create();
        dialog.setOnShowListener(new DialogShowListener(dialog, fullWidth, bottomAligned));
        dialog.show();
        return dialog;
    }

    /** White rounded window with a thin border, 90% of the screen wide (or full width), optionally at the bottom. */
    public static void styleDialog(AlertDialog dialog, boolean fullWidth, boolean bottomAligned) {
        Window window = dialog.getWindow();
        if (window == null) {
            return;
        }
        Context context = dialog.getContext();
        GradientDrawable background = new GradientDrawable();
        background.setColor(Color.WHITE);
        background.setCornerRadius(dpToPx(context, 24));
        background.setStroke(dpToPx(context, 1), colorSlate200);
        window.setBackgroundDrawable(background);
        int width = fullWidth ? ViewGroup.LayoutParams.MATCH_PARENT
                : (int) (context.getResources().getDisplayMetrics().widthPixels * 0.9f);
        window.setLayout(width, ViewGroup.LayoutParams.WRAP_CONTENT);
        if (bottomAligned) {
            window.setGravity(Gravity.BOTTOM);
        }
    }

    /** An icon glyph centred on a round badge (no badge when the background colour is 0). */
    public static final class IconView extends TextView {
        public IconView(Context context, String icon, int backgroundColor, int iconColor, float textSp) {
            super(context);
            setText(icon);
            setTextColor(iconColor);
            setTextSize(textSp);
            setGravity(Gravity.CENTER);
            setIncludeFontPadding(false);
            if (backgroundColor != 0) {
                GradientDrawable badge = new GradientDrawable();
                badge.setShape(GradientDrawable.OVAL);
                badge.setColor(backgroundColor);
                setBackground(badge);
            }
        }
    }

    /** Hands a selection to the screen's callback. */
    public static void dispatchAction(ScreenViewFactory.Callback callback, String selection) {
        LayoutFactory2.reportSelection(callback, selection);
    }

    /** Styled confirm dialog: each button has its text and listener (null only closes the dialog). */
    public static AlertDialog createConfirmDialog(Activity activity, String title, String message, String negative,
            DialogInterface.OnClickListener onNegative, String positive, DialogInterface.OnClickListener onPositive,
            boolean cancelable) {
        AlertDialog.Builder builder = new AlertDialog.Builder(activity).setTitle(title).setMessage(message)
                .setNegativeButton(negative, onNegative).setPositiveButton(positive, onPositive)
                .setCancelable(cancelable);
        return showStyledDialog(builder, false, false);
    }
}
