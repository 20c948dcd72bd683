/*
 * Builds the login-flow screens entirely in code. These include a fixed title bar, a scrolling
 * content column, white cards, labeled inputs, password rows with a toggle button, code rows with
 * an action button, and rows of links. createScreen is the entry point: it either builds a panel
 * object directly or calls one of the create*Screen builders, and createScreenForState maps the
 * remaining pages by enum ordinal. Each builder composes the small helpers further down and passes
 * the live EditTexts, the error TextView and the Callback into listener objects. All sizes go
 * through toDp, all shaped backgrounds go through createRoundedBackground, and the static color
 * and text constants are shared by every builder.
 */
package app.core;

import android.app.Activity;
import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.GradientDrawable;
import android.text.InputType;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import app.core.AuthController.Callback;

import com.renvivel.android.R;

/**
 * Has only static members and no instance state. Everything a screen needs after it is built lives
 * in the returned view tree or in the listener objects attached to its views.
 */
public final class LayoutFactory {

    // ===== 颜色 =====
    public static final int colorPrimary = Color.rgb(37, 99, 235);
    /**
     * Has the same RGB as colorPrimary. createPrimaryButton reads this constant for both fill and
     * stroke, while links, tab text and the outlined code and secondary buttons read colorPrimary,
     * so the two can be changed independently.
     */
    public static final int colorPrimaryAlt = Color.rgb(37, 99, 235);
    public static final int colorPrimaryDark = Color.rgb(29, 78, 216);
    public static final int colorAccentLight = Color.rgb(220, 233, 255);
    /**
     * Page background for the title bar and its header row. Color.rgb gives fully opaque colors
     * for every constant in this block.
     */
    public static final int colorBackground = Color.rgb(250, 248, 255);
    /**
     * Fill for input fields, password wrappers, the login info card and the user row on the result
     * screen.
     */
    public static final int colorSurface = Color.rgb(239, 246, 255);
    public static final int colorSurfaceAlt = Color.rgb(229, 238, 255);
    public static final int colorTextPrimary = Color.rgb(15, 23, 42);
    public static final int colorTextSecondary = Color.rgb(51, 65, 85);
    public static final int colorTextMuted = Color.rgb(100, 116, 139);
    /**
     * Stroke color for cards, inputs, password wrappers and outlined buttons, always drawn with
     * width 1.
     */
    public static final int colorBorder = Color.rgb(226, 232, 240);
    /**
     * Text color of every error TextView made by createErrorText.
     */
    public static final int colorError = Color.rgb(239, 68, 68);
    public static final int colorSuccess = Color.rgb(22, 163, 74);

    // ===== 文本常量 =====
    static {
        // decoded without keeping the result
        StringDecoder.decode(new byte[]{},
                new byte[]{});
    }
    /**
     * Each textLabel constant is decoded once while the class initializes. Java runs static field
     * initializers and static blocks in source order, so the two static blocks run before
     * textLabel0 and between textLabel4 and textLabel5. An exception from decode here surfaces as
     * ExceptionInInitializerError on the first use of LayoutFactory, which would stop every
     * builder in this class.
     */
    public static final String textLabel0 = StringDecoder.decode(new byte[]{},
            new byte[]{});
    public static final String textLabel1 = StringDecoder.decode(new byte[]{},
            new byte[]{});
    public static final String textLabel2 = StringDecoder.decode(new byte[]{},
            new byte[]{});
    public static final String textLabel3 = StringDecoder.decode(new byte[]{},
            new byte[]{});
    public static final String textLabel4 = StringDecoder.decode(new byte[]{},
            new byte[]{});
    static {
        // decoded without keeping the results
        StringDecoder.decode(new byte[]{},
                new byte[]{});
        StringDecoder.decode(new byte[]{},
                new byte[]{});
    }
    public static final String textLabel5 = StringDecoder.decode(new byte[]{},
            new byte[]{});
    public static final String textLabel6 = StringDecoder.decode(new byte[]{},
            new byte[]{});
    public static final String textLabel7 = StringDecoder.decode(new byte[]{},
            new byte[]{});
    public static final String textLabel8 = StringDecoder.decode(new byte[]{},
            new byte[]{});
    public static final String textLabel9 = StringDecoder.decode(new byte[]{},
            new byte[]{});
    public static final String textLabel10 = StringDecoder.decode(new byte[]{},
            new byte[]{});
    public static final String textLabel11 = StringDecoder.decode(new byte[]{},
            new byte[]{});
    public static final String textLabel12 = StringDecoder.decode(new byte[]{},
            new byte[]{});
    public static final String textLabel13 = StringDecoder.decode(new byte[]{},
            new byte[]{});
    public static final String textLabel14 = StringDecoder.decode(new byte[]{},
            new byte[]{});
    public static final String textLabel15 = StringDecoder.decode(new byte[]{},
            new byte[]{});
    /**
     * Like the labels, this is fixed when the class loads and shared by every caller. Being final,
     * it cannot be replaced at run time.
     */
    public static final String resultMessage = StringDecoder.decode(new byte[]{}, new byte[]{});

    /**
     * Creates the outer layout that every non-panel screen starts from; callers then append their
     * content below the header, usually through addScrollableContent. The header is a FrameLayout
     * with three overlapping children: the close icon at the start edge, a full-width centered
     * title, and a small help text at the end edge. The listener reaches the close icon through
     * UiFactory and the help text through ClickHandler2 with code 1.
     */
    public static LinearLayout createTitleBar(Activity activity, String title, Callback listener) {
        LinearLayout titleBar = SdkHelper.createLayout(activity, LinearLayout.VERTICAL);
        titleBar.setBackgroundColor(colorBackground);

        FrameLayout headerRow = new FrameLayout(activity);
        headerRow.setTag(StringDecoder.decode(new byte[]{}, new byte[]{}));
        headerRow.setBackgroundColor(colorBackground);

        TextView closeIcon = UiFactory.createCloseIcon(activity, listener);
        // The child is 56 high inside a 64-high row, so START|CENTER_VERTICAL leaves 4 above and 4
        // below it. The 12 left margin keeps it off the screen edge.
        FrameLayout.LayoutParams closeParams = new FrameLayout.LayoutParams(toDp(activity, 44), toDp(activity, 56), Gravity.START | Gravity.CENTER_VERTICAL);
        closeParams.leftMargin = toDp(activity, 12);
        headerRow.addView(closeIcon, closeParams);

        TextView titleView = createTitleText(activity, title, 18f);
        titleView.setGravity(Gravity.CENTER);
        titleView.setTag(StringDecoder.decode(new byte[]{}, new byte[]{}));
        // MATCH_PARENT width makes Gravity.CENTER center the title across the whole header rather
        // than between the icons. Because it is added after the close icon, and a FrameLayout
        // draws later children over earlier ones, the title lies above that icon.
        FrameLayout.LayoutParams titleParams = new FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                toDp(activity, 56),
                Gravity.CENTER
        );
        headerRow.addView(titleView, titleParams);

        TextView helpText = createLinkText(activity, StringDecoder.decode(new byte[]{}, new byte[]{}));
        helpText.setTextColor(colorTextSecondary);
        helpText.setTextSize(13f);
        helpText.setTypeface(Typeface.DEFAULT, Typeface.BOLD);
        helpText.setContentDescription(StringDecoder.decode(new byte[]{}, new byte[]{}));
        // The ClickHandler2 instances in this file differ only in their integer: 0 on the welcome
        // screen, 1 here, 2 for the first link of createTwoLinkRow and 3 for the hidden
        // welcome-screen link.
        helpText.setOnClickListener(new ClickHandler2(listener, 1));
        // The width is fixed at 32, so the help text must fit in 32 wide. It is added last and
        // therefore drawn above the title at the end edge.
        FrameLayout.LayoutParams helpParams = new FrameLayout.LayoutParams(toDp(activity, 32), toDp(activity, 56), Gravity.END | Gravity.CENTER_VERTICAL);
        helpParams.rightMargin = toDp(activity, 16);
        headerRow.addView(helpText, helpParams);

        // The header is 64 high and full width. The title bar holds only this row until the caller
        // adds content below it.
        LinearLayout.LayoutParams headerParams = new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                toDp(activity, 64)
        );
        titleBar.addView(headerRow, headerParams);
        return titleBar;
    }

    /**
     * Builds a centered vertical block of an 80 by 80 logo, a 26 bold title made of a decoded
     * prefix followed by the app_name resource, and a 14 subtitle. createWelcomeScreen uses it;
     * createSignInScreen builds a similar block inline with a 56 logo and a 24 title.
     */
    public static LinearLayout createBrandHeader(Context context) {
        LinearLayout headerContainer = new LinearLayout(context);
        headerContainer.setOrientation(LinearLayout.VERTICAL);
        headerContainer.setGravity(Gravity.CENTER_HORIZONTAL);

        ImageView logoView = new ImageView(context);
        logoView.setImageResource(R.drawable.renvivel_logo);
        logoView.setScaleType(ImageView.ScaleType.FIT_CENTER);
        // Uses app_name as the content description so that accessibility services announce the
        // logo by the app's name.
        logoView.setContentDescription(context.getString(R.string.app_name));
        LinearLayout.LayoutParams logoParams = new LinearLayout.LayoutParams(
                toDp(context, 80),
                toDp(context, 80)
        );
        headerContainer.addView(logoView, logoParams);

        TextView titleView = createTitleText(context, StringDecoder.decode(new byte[]{}, new byte[]{}) + context.getString(R.string.app_name), 26f);
        titleView.setGravity(Gravity.CENTER);
        // createTopMarginParams gives full width, so the TextView's own CENTER gravity is what
        // centers the text inside that width.
        LinearLayout.LayoutParams titleParams = createTopMarginParams(context, 14);
        headerContainer.addView(titleView, titleParams);

        TextView subtitleView = createBodyText(context, StringDecoder.decode(new byte[]{}, new byte[]{}));
        subtitleView.setGravity(Gravity.CENTER);
        subtitleView.setTextSize(14f);
        LinearLayout.LayoutParams subtitleParams = createTopMarginParams(context, 3);
        headerContainer.addView(subtitleView, subtitleParams);

        return headerContainer;
    }

    /**
     * Takes an EditText the caller already made and places it in a horizontal row with a toggle
     * Button. The wrapper now carries the rounded border, so the field's own background is made
     * transparent. The wrapper is returned, but callers keep their own reference to the EditText
     * and give that reference, not the wrapper, to their submit listeners.
     */
    public static LinearLayout wrapPasswordField(Context context, EditText passwordField) {
        LinearLayout wrapper = AppBootstrap.createGravityLayout(context, Gravity.CENTER_VERTICAL);
        wrapper.setBackground(createRoundedBackground(colorSurface, 16, colorBorder, 1));

        passwordField.setBackgroundColor(Color.TRANSPARENT);
        passwordField.setPadding(toDp(context, 14), 0, 0, 0);
        // A width of 0 with weight 1 lets the field take all the width that the WRAP_CONTENT
        // toggle button leaves. For example, in a 300-wide row with a 60-wide button, the field
        // gets 240.
        LinearLayout.LayoutParams fieldParams = new LinearLayout.LayoutParams(
                0,
                toDp(context, 52),
                1f
        );
        wrapper.addView(passwordField, fieldParams);

        Button toggleButton = new Button(context);
        toggleButton.setText(StringDecoder.decode(new byte[]{}, new byte[]{}));
        toggleButton.setTextSize(16f);
        toggleButton.setTextColor(colorTextMuted);
        toggleButton.setAllCaps(false);
        // Both minimums are cleared because setMinHeight belongs to TextView and setMinimumHeight
        // to View, and a Button's default style can raise either. This keeps the 48-high layout
        // height from being overridden.
        toggleButton.setMinHeight(0);
        toggleButton.setMinimumHeight(0);
        toggleButton.setPadding(toDp(context, 6), 0, toDp(context, 10), 0);
        toggleButton.setContentDescription(StringDecoder.decode(new byte[]{}, new byte[]{}));
        toggleButton.setBackgroundColor(Color.TRANSPARENT);
        // ModeClickListener is given the password field, the value 4 and this button itself, so
        // its handler has both views available.
        toggleButton.setOnClickListener(new ModeClickListener(passwordField, 4, toggleButton));
        LinearLayout.LayoutParams buttonParams = new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT,
                toDp(context, 48)
        );
        wrapper.addView(toggleButton, buttonParams);

        return wrapper;
    }

    /**
     * Builds a form with username, email and password inside a card under the title bar.
     * isSignUpMode chooses between two decoded strings for the hero subtitle, the info card text
     * and the bottom badge, and when true it leaves out the forgot-password link.
     * createScreenForState calls this with false for ordinal 4, and createScreen calls it with
     * true for SIGN_UP.
     */
    public static LinearLayout createLoginScreen(Activity activity, Callback listener, boolean isSignUpMode) {
        LinearLayout rootLayout = createTitleBar(activity, StringDecoder.decode(new byte[]{}, new byte[]{}), listener);

        LinearLayout contentLayout = createPageColumn(activity);
        // Replaces the 20/16/20/8 padding from createPageColumn with 16/20/16/8. Those sides are
        // left, top, right and bottom.
        contentLayout.setPadding(toDp(activity, 16), toDp(activity, 20), toDp(activity, 16), toDp(activity, 8));

        LinearLayout heroSection = createHeroSection(activity, StringDecoder.decode(new byte[]{}, new byte[]{}), StringDecoder.decode(new byte[]{}, new byte[]{}), isSignUpMode ? StringDecoder.decode(new byte[]{}, new byte[]{}) : StringDecoder.decode(new byte[]{}, new byte[]{}));
        contentLayout.addView(heroSection);

        LinearLayout infoCard = createCard(activity, 14);
        infoCard.setBackground(createRoundedBackground(colorSurface, 14, colorBorder, 1));
        TextView infoText = createBodyText(activity, isSignUpMode ? StringDecoder.decode(new byte[]{}, new byte[]{}) : StringDecoder.decode(new byte[]{}, new byte[]{}));
        infoCard.addView(infoText);
        contentLayout.addView(infoCard, createTopMarginParams(activity, 12));

        LinearLayout formCard = createCard(activity, 14);
        // Vertical padding drops to 4 because each labeled row is already 52 high and provides its
        // own spacing.
        formCard.setPadding(toDp(activity, 16), toDp(activity, 4), toDp(activity, 16), toDp(activity, 4));

        EditText usernameField = createInputField(InputType.TYPE_CLASS_TEXT, activity, StringDecoder.decode(new byte[]{}, new byte[]{}));
        usernameField.setContentDescription(StringDecoder.decode(new byte[]{}, new byte[]{}));
        formCard.addView(createLabeledField(activity, StringDecoder.decode(new byte[]{}, new byte[]{}), usernameField), createFieldParams(activity));

        EditText emailField = createInputField(InputType.TYPE_CLASS_TEXT, activity, StringDecoder.decode(new byte[]{}, new byte[]{}));
        emailField.setContentDescription(StringDecoder.decode(new byte[]{}, new byte[]{}));
        formCard.addView(createLabeledField(activity, StringDecoder.decode(new byte[]{}, new byte[]{}), emailField), createFieldParams(activity));

        // TYPE_TEXT_VARIATION_PASSWORD only applies when combined with TYPE_CLASS_TEXT, which is
        // why every password field in this file ORs the two together.
        EditText passwordField = createInputField(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD, activity, StringDecoder.decode(new byte[]{}, new byte[]{}));
        passwordField.setContentDescription(StringDecoder.decode(new byte[]{}, new byte[]{}));
        LinearLayout passwordRow = wrapPasswordField(activity, passwordField);
        // createLabeledField receives the wrapper row here, so its EditText branch is skipped and
        // the wrapper keeps its border. wrapPasswordField has already cleared the inner field's
        // background.
        formCard.addView(createLabeledField(activity, StringDecoder.decode(new byte[]{}, new byte[]{}), passwordRow), createFieldParams(activity));

        Button actionButton = createPrimaryButton(activity, StringDecoder.decode(new byte[]{}, new byte[]{}));
        // The error TextView is created before the listener so that the same instance can go to
        // LoginSubmitListener. It is added after the button, so messages appear below it, and it
        // starts GONE so it takes no space until showText runs.
        TextView errorHint = createErrorText(activity);
        actionButton.setOnClickListener(new LoginSubmitListener(usernameField, emailField, passwordField, errorHint, listener));
        formCard.addView(actionButton, createButtonParams(activity, 6));
        formCard.addView(errorHint);

        LinearLayout switchRow = new LinearLayout(activity);
        switchRow.setGravity(Gravity.CENTER);
        TextView switchLabel = createBodyText(activity, StringDecoder.decode(new byte[]{}, new byte[]{}));
        switchRow.addView(switchLabel);
        TextView switchAction = createLinkText(activity, StringDecoder.decode(new byte[]{}, new byte[]{}));
        // The CancelClick instances in this file differ only in their integer: 1 on the sign-in
        // screen, 2 here, 3 for the second link of createTwoLinkRow, and 4 on the result screen.
        switchAction.setOnClickListener(new CancelClick(listener, 2));
        switchRow.addView(switchAction, new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT,
                toDp(activity, 34)
        ));
        formCard.addView(switchRow);

        // In sign-up mode no forgot-password view is created at all; it is not merely hidden. So
        // formCard has one fewer child in that mode.
        if (!isSignUpMode) {
            TextView forgotPasswordView = createLinkText(activity, StringDecoder.decode(new byte[]{}, new byte[]{}));
            forgotPasswordView.setOnClickListener(new ActionClickListener4(listener, 3));
            formCard.addView(forgotPasswordView, createTopMarginParams(activity, 2));
        }
        contentLayout.addView(formCard, createTopMarginParams(activity, 16));

        contentLayout.addView(createTwoLinkRow(activity, listener), createTopMarginParams(activity, 12));
        contentLayout.addView(createInfoBadge(activity, isSignUpMode ? StringDecoder.decode(new byte[]{}, new byte[]{}) : StringDecoder.decode(new byte[]{}, new byte[]{})), createTopMarginParams(activity, 14));

        // Only contentLayout scrolls, and the title bar stays fixed above it. This happens because
        // addScrollableContent gives the scroll view the remaining height.
        addScrollableContent(rootLayout, activity, contentLayout);
        return rootLayout;
    }

    /**
     * Creates a full-width, 52-high button with bold white text on a colorPrimaryAlt shape of
     * radius 16. A stroke width of 0 means no border is drawn, so the stroke color has no effect.
     * The LayoutParams set here are only defaults: every caller in this file passes its own params
     * to addView, which replaces them.
     */
    public static Button createPrimaryButton(Context context, String buttonText) {
        Button primaryButton = new Button(context);
        primaryButton.setText(buttonText);
        primaryButton.setTextColor(Color.WHITE);
        primaryButton.setTextSize(15f);
        primaryButton.setTypeface(Typeface.DEFAULT, Typeface.BOLD);
        // Stops the theme from upper-casing the button text, so the decoded label shows exactly as
        // given.
        primaryButton.setAllCaps(false);
        primaryButton.setMinHeight(0);
        primaryButton.setMinimumHeight(0);
        primaryButton.setPadding(toDp(context, 12), 0, toDp(context, 12), 0);
        // createCodeInputRow and the result screen restyle this button afterwards by replacing the
        // text color and background. Any styling set here can therefore be overridden by those
        // callers.
        primaryButton.setBackground(createRoundedBackground(colorPrimaryAlt, 16, colorPrimaryAlt, 0));
        primaryButton.setLayoutParams(new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                toDp(context, 52)
        ));
        return primaryButton;
    }

    /**
     * Wraps content in a ScrollView and adds it with height 0 and weight 1, so in a vertical
     * parent it takes whatever height the title bar leaves. fillViewport stretches short content
     * to the visible height. clipToPadding false lets content draw into the 20 bottom padding
     * while scrolling, so the last view can scroll clear of the bottom edge.
     */
    public static void addScrollableContent(LinearLayout parent, Activity activity, LinearLayout content) {
        ScrollView scrollView = new ScrollView(activity);
        scrollView.setFillViewport(true);
        scrollView.setClipToPadding(false);
        scrollView.setPadding(0, 0, 0, toDp(activity, 20));
        // The child uses WRAP_CONTENT height because a ScrollView measures its child without a
        // height limit. For content shorter than the screen, fillViewport provides the stretching
        // instead.
        scrollView.addView(content, new FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT
        ));
        parent.addView(scrollView, new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                0,
                1f
        ));
    }

    /**
     * Builds a form of phone, verification code, password and confirm-password fields, each with a
     * caption above it rather than a label beside it. Both password fields are wrapped with
     * toggles. The submit listener receives all four EditTexts plus the error TextView, and the
     * code button gets its own validating listener.
     */
    public static LinearLayout createRegisterScreen(Activity activity, Callback listener) {
        LinearLayout rootLayout = createTitleBar(activity, StringDecoder.decode(new byte[]{}, new byte[]{}), listener);

        LinearLayout contentLayout = createPageColumn(activity);

        LinearLayout heroSection = createHeroSection(activity, StringDecoder.decode(new byte[]{}, new byte[]{}), StringDecoder.decode(new byte[]{}, new byte[]{}), StringDecoder.decode(new byte[]{}, new byte[]{}));
        contentLayout.addView(heroSection);

        LinearLayout infoCard = createInfoBadge(activity, StringDecoder.decode(new byte[]{}, new byte[]{}));
        contentLayout.addView(infoCard, createTopMarginParams(activity, 12));

        LinearLayout registerForm = createCard(activity, 20);

        registerForm.addView(createCaptionText(activity, StringDecoder.decode(new byte[]{}, new byte[]{})));
        EditText phoneInput = createInputField(InputType.TYPE_CLASS_PHONE, activity, StringDecoder.decode(new byte[]{}, new byte[]{}));
        registerForm.addView(phoneInput, createFieldParams(activity));

        registerForm.addView(createCaptionText(activity, StringDecoder.decode(new byte[]{}, new byte[]{})), createTopMarginParams(activity, 14));
        LinearLayout codeRow = createCodeInputRow(activity, StringDecoder.decode(new byte[]{}, new byte[]{}), listener);
        // This cast relies on createCodeInputRow adding the EditText as child 0 and the Button as
        // child 1. If that order changes, this line throws ClassCastException and the listener
        // wiring below attaches to the wrong view.
        EditText codeField = (EditText) codeRow.getChildAt(0);
        registerForm.addView(codeRow, createFieldParams(activity));

        registerForm.addView(createCaptionText(activity, StringDecoder.decode(new byte[]{}, new byte[]{})), createTopMarginParams(activity, 14));
        EditText passwordInput = createInputField(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD, activity, StringDecoder.decode(new byte[]{}, new byte[]{}));
        LinearLayout passwordRowWrap = wrapPasswordField(activity, passwordInput);
        registerForm.addView(passwordRowWrap, createFieldParams(activity));

        registerForm.addView(createCaptionText(activity, StringDecoder.decode(new byte[]{}, new byte[]{})), createTopMarginParams(activity, 14));
        EditText confirmPasswordInput = createInputField(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD, activity, StringDecoder.decode(new byte[]{}, new byte[]{}));
        LinearLayout confirmPasswordWrap = wrapPasswordField(activity, confirmPasswordInput);
        registerForm.addView(confirmPasswordWrap, createFieldParams(activity));

        Button registerButton = createPrimaryButton(activity, StringDecoder.decode(new byte[]{}, new byte[]{}));
        TextView errorTip = createErrorText(activity);
        // A View holds only one OnClickListener, so this replaces the ActionClickListener4 with
        // code 5 set in createCodeInputRow. ValidatingClickListener gets the phone field, the
        // error TextView and mode 0; the welcome and sign-in screens pass 1 and 2.
        codeRow.getChildAt(1).setOnClickListener(new ValidatingClickListener(phoneInput, errorTip, listener, 0));
        // FormClickListener2 holds references to the live EditTexts, so it sees whatever the user
        // has typed by the time it runs.
        registerButton.setOnClickListener(new FormClickListener2(phoneInput, errorTip, codeField, passwordInput, confirmPasswordInput, listener));
        registerForm.addView(registerButton, createButtonParams(activity, 16));
        registerForm.addView(errorTip);
        contentLayout.addView(registerForm, createTopMarginParams(activity, 16));

        LinearLayout loginSwitchRow = new LinearLayout(activity);
        loginSwitchRow.setGravity(Gravity.CENTER);
        loginSwitchRow.addView(createBodyText(activity, StringDecoder.decode(new byte[]{}, new byte[]{})));
        TextView switchToLoginView = createLinkText(activity, StringDecoder.decode(new byte[]{}, new byte[]{}));
        // The ActionClickListener4 instances in this file differ only in their integer: 1 welcome
        // forgot link, 2 sign-in forgot link, 3 login forgot link, 4 here, 5 code-row default, 6
        // welcome guest link, and 7 result-screen secondary button.
        switchToLoginView.setOnClickListener(new ActionClickListener4(listener, 4));
        loginSwitchRow.addView(switchToLoginView, new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT,
                toDp(activity, 36)
        ));
        contentLayout.addView(loginSwitchRow, createTopMarginParams(activity, 8));

        addScrollableContent(rootLayout, activity, contentLayout);
        return rootLayout;
    }

    /**
     * Creates a white vertical card with 16 padding on every side, a 1-wide colorBorder stroke and
     * the given corner radius; callers here pass 14 or 20. Several callers then replace the
     * padding, for example 16/4/16/4 for the login and sign-in forms.
     */
    public static LinearLayout createCard(Context context, int cornerRadiusDp) {
        LinearLayout card = new LinearLayout(context);
        card.setOrientation(LinearLayout.VERTICAL);
        card.setPadding(toDp(context, 16), toDp(context, 16), toDp(context, 16), toDp(context, 16));
        card.setBackground(createRoundedBackground(Color.WHITE, cornerRadiusDp, colorBorder, 1));
        // setElevation takes pixels, so the 1 goes through toDp. At density 3 that is 3 pixels of
        // shadow.
        card.setElevation(toDp(context, 1));
        return card;
    }

    /**
     * Does nothing when the callback is null. The message is passed on unchanged, null included.
     */
    public static void reportMessage(Callback callback, String message) {
        if (callback != null) callback.onItemSelected(message);
    }

    /**
     * Returns a new object on every call. Because of that, a margin later set on one view's params
     * cannot move another view.
     */
    public static LinearLayout.LayoutParams createFieldParams(Context context) {
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                toDp(context, 52)
        );
        return params;
    }

    /**
     * Builds a row with a numeric EditText that fills the width and a 44-high outlined action
     * button with an 8 left margin. The button starts as a primary button and is restyled to
     * colorPrimary text on colorSurfaceAlt with a border. Its default ActionClickListener4 with
     * code 5 is replaced by all three callers in this file. Callers depend on the child order,
     * EditText first and Button second.
     */
    public static LinearLayout createCodeInputRow(Context context, String hintText, Callback listener) {
        LinearLayout row = AppBootstrap.createGravityLayout(context, Gravity.CENTER_VERTICAL);

        // TYPE_CLASS_NUMBER makes the soft keyboard open in numeric mode for the code entry.
        EditText codeField = createInputField(InputType.TYPE_CLASS_NUMBER, context, hintText);
        LinearLayout.LayoutParams fieldParams = new LinearLayout.LayoutParams(
                0,
                toDp(context, 52),
                1f
        );
        row.addView(codeField, fieldParams);

        Button codeAction = createPrimaryButton(context, StringDecoder.decode(new byte[]{}, new byte[]{}));
        codeAction.setTextColor(colorPrimary);
        codeAction.setBackground(createRoundedBackground(colorSurfaceAlt, 16, colorBorder, 1));
        codeAction.setTextSize(12f);
        codeAction.setOnClickListener(new ActionClickListener4(listener, 5));

        LinearLayout.LayoutParams buttonParams = new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT,
                toDp(context, 44)
        );
        buttonParams.leftMargin = toDp(context, 8);
        row.addView(codeAction, buttonParams);
        return row;
    }

    /**
     * Starts empty and GONE, so it takes no layout space. showText and clearError are the pair
     * that reveal it with a message and hide it again.
     */
    public static TextView createErrorText(Context context) {
        TextView errorView = createBodyText(context, "");
        errorView.setTextColor(colorError);
        errorView.setTextSize(12f);
        errorView.setVisibility(View.GONE);
        errorView.setPadding(toDp(context, 2), toDp(context, 4), toDp(context, 2), 0);
        return errorView;
    }

    /**
     * Compares label against six decoded keys in order and returns the value paired with the first
     * match. Anything unmatched comes back unchanged. Because each check calls equals on the
     * decoded key, a null label matches nothing and null is returned. On the hero badge path this
     * mapping runs twice, once in createHeroSection and again in createIconBadge, so a mapped
     * value is itself looked up again.
     */
    public static String resolveLabel(String label) {
        if (StringDecoder.decode(new byte[]{}, new byte[]{}).equals(label)) return StringDecoder.decode(new byte[]{}, new byte[]{});
        if (StringDecoder.decode(new byte[]{}, new byte[]{}).equals(label)) return StringDecoder.decode(new byte[]{}, new byte[]{});
        if (StringDecoder.decode(new byte[]{}, new byte[]{}).equals(label)) return StringDecoder.decode(new byte[]{}, new byte[]{});
        if (StringDecoder.decode(new byte[]{}, new byte[]{}).equals(label)) return StringDecoder.decode(new byte[]{}, new byte[]{});
        if (StringDecoder.decode(new byte[]{}, new byte[]{}).equals(label)) return StringDecoder.decode(new byte[]{}, new byte[]{});
        return StringDecoder.decode(new byte[]{}, new byte[]{}).equals(label) ? StringDecoder.decode(new byte[]{}, new byte[]{}) : label;
    }

    /**
     * Builds the tabbed screen. A pill-shaped pair of login and register tabs sits above a
     * bordered group of account and password inputs, followed by a forgot link, a hidden
     * verify-code row, an agreement checkbox, a submit button and footer rows. The tab listeners
     * and the submit listener share one mode flag and the views that change between modes, so
     * switching tabs and submitting work on the same state.
     */
    public static LinearLayout createWelcomeScreen(Activity activity, Callback listener) {
        LinearLayout root = createTitleBar(activity, StringDecoder.decode(new byte[]{}, new byte[]{}), listener);

        TextView welcomeText = createBodyText(activity, StringDecoder.decode(new byte[]{}, new byte[]{}));
        welcomeText.setVisibility(View.GONE);
        welcomeText.setOnClickListener(new ClickHandler2(listener, 0));
        root.addView(welcomeText, new LinearLayout.LayoutParams(1, 1));

        TextView titleTextView = createBodyText(activity, activity.getString(R.string.app_name));
        titleTextView.setVisibility(View.GONE);
        root.addView(titleTextView, new LinearLayout.LayoutParams(1, 1));

        // Builds its own ScrollView instead of calling addScrollableContent, so there is no 20
        // bottom padding here. It is still added at the end with height 0 and weight 1, which
        // gives it the height below the title bar.
        ScrollView scrollView = new ScrollView(activity);
        scrollView.setFillViewport(true);
        scrollView.setClipToPadding(false);

        LinearLayout loginForm = new LinearLayout(activity);
        loginForm.setOrientation(LinearLayout.VERTICAL);
        loginForm.setGravity(Gravity.CENTER_HORIZONTAL);
        // Wider side padding than createPageColumn, 32 compared with 20, gives this screen a
        // narrower form column.
        loginForm.setPadding(toDp(activity, 32), toDp(activity, 34), toDp(activity, 32), toDp(activity, 22));

        loginForm.addView(createBrandHeader(activity), new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT
        ));

        LinearLayout modeToggleLayout = new LinearLayout(activity);
        modeToggleLayout.setGravity(Gravity.CENTER);
        modeToggleLayout.setPadding(toDp(activity, 3), toDp(activity, 3), toDp(activity, 3), toDp(activity, 3));
        // Radius 999 makes the track a pill. The 3 padding leaves a gray ring around the white
        // selected tab.
        modeToggleLayout.setBackground(createRoundedBackground(Color.rgb(229, 231, 235), 999, Color.rgb(229, 231, 235), 0));

        TextView loginTab = createLinkText(activity, StringDecoder.decode(new byte[]{}, new byte[]{}));
        TextView registerTab = createLinkText(activity, StringDecoder.decode(new byte[]{}, new byte[]{}));
        loginTab.setTextColor(colorTextPrimary);
        registerTab.setTextColor(colorTextSecondary);
        // The login tab starts with the selected look, a white pill and colorTextPrimary text,
        // which matches modeFlag starting as false.
        loginTab.setBackground(createRoundedBackground(Color.WHITE, 999, Color.WHITE, 0));
        // Width 0 with weight 1 on both tabs splits the track into equal halves, whatever the
        // length of the labels.
        modeToggleLayout.addView(loginTab, new LinearLayout.LayoutParams(0, toDp(activity, 38), 1));
        modeToggleLayout.addView(registerTab, new LinearLayout.LayoutParams(0, toDp(activity, 38), 1));
        LinearLayout.LayoutParams modeParams = createTopMarginParams(activity, 20);
        loginForm.addView(modeToggleLayout, modeParams);

        LinearLayout inputGroup = new LinearLayout(activity);
        inputGroup.setOrientation(LinearLayout.VERTICAL);
        inputGroup.setPadding(toDp(activity, 4), 0, toDp(activity, 4), 0);
        inputGroup.setBackground(createRoundedBackground(Color.WHITE, 14, colorBorder, 1));

        // The account field's background is cleared because inputGroup draws one shared border
        // around both rows, separated by the 1-high divider.
        EditText accountInput = createInputField(InputType.TYPE_CLASS_TEXT, activity, StringDecoder.decode(new byte[]{}, new byte[]{}));
        accountInput.setBackgroundColor(Color.TRANSPARENT);
        accountInput.setPadding(toDp(activity, 12), 0, toDp(activity, 12), 0);
        inputGroup.addView(accountInput, createFieldParams(activity));

        View divider = new View(activity);
        divider.setBackgroundColor(Color.rgb(226, 228, 235));
        inputGroup.addView(divider, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, toDp(activity, 1)));

        EditText passwordInput = createInputField(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD, activity, StringDecoder.decode(new byte[]{}, new byte[]{}));
        LinearLayout passwordWrap = wrapPasswordField(activity, passwordInput);
        // This overrides the rounded background that wrapPasswordField gave the wrapper, so the
        // group's single border frames both rows.
        passwordWrap.setBackgroundColor(Color.TRANSPARENT);
        inputGroup.addView(passwordWrap, createFieldParams(activity));
        loginForm.addView(inputGroup, createTopMarginParams(activity, 18));

        TextView forgotLink = createLinkText(activity, StringDecoder.decode(new byte[]{}, new byte[]{}));
        forgotLink.setOnClickListener(new ActionClickListener4(listener, 1));
        LinearLayout forgotLinkRow = new LinearLayout(activity);
        forgotLinkRow.setGravity(Gravity.END | Gravity.CENTER_VERTICAL);
        forgotLinkRow.addView(forgotLink, new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT,
                toDp(activity, 34)
        ));
        loginForm.addView(forgotLinkRow, new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                toDp(activity, 38)
        ));

        // The verify row starts GONE. Both tab listeners receive it, along with the divider,
        // password wrapper and forgot row, so their visibility can change together.
        LinearLayout signUpVerifyRow = SdkHelper.createLayout(activity, LinearLayout.VERTICAL);
        LinearLayout verifyInputRow = createCodeInputRow(activity, StringDecoder.decode(new byte[]{}, new byte[]{}), listener);
        EditText verifyInput = (EditText) verifyInputRow.getChildAt(0);
        signUpVerifyRow.addView(verifyInputRow, createFieldParams(activity));
        signUpVerifyRow.setVisibility(View.GONE);
        loginForm.addView(signUpVerifyRow, createTopMarginParams(activity, 8));

        CheckBox agreementCheck = new CheckBox(activity);
        agreementCheck.setText(StringDecoder.decode(new byte[]{}, new byte[]{}));
        agreementCheck.setTextColor(colorTextSecondary);
        agreementCheck.setTextSize(12f);
        // The checkbox starts checked. The submit listener receives the CheckBox itself, so it can
        // read the state at the moment of the click.
        agreementCheck.setChecked(true);

        agreementCheck.setButtonTintList(ColorStateList.valueOf(colorPrimary));
        loginForm.addView(agreementCheck, new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                toDp(activity, 42)
        ));

        Button submitButton = createPrimaryButton(activity, StringDecoder.decode(new byte[]{}, new byte[]{}));
        TextView errorTextView = createErrorText(activity);

        // shared between both tabs and the submit handler
        boolean[] modeFlag = new boolean[]{false};
        // Using a one-element array lets both tab listeners and FormSubmitListener hold the same
        // object. A write to modeFlag[0] by one of them is then seen by the others, whereas a
        // plain boolean would be copied into each constructor separately.
        loginTab.setOnClickListener(new CollapseClickListener(modeFlag, inputGroup, divider, passwordWrap, forgotLinkRow, signUpVerifyRow, accountInput, loginTab, registerTab));
        registerTab.setOnClickListener(new ExpandClickListener(modeFlag, inputGroup, divider, passwordWrap, forgotLinkRow, signUpVerifyRow, accountInput, loginTab, registerTab));

        ((Button) verifyInputRow.getChildAt(1)).setOnClickListener(new ValidatingClickListener(accountInput, errorTextView, listener, 1));
        // FormSubmitListener receives modeFlag together with the verify field and the checkbox, so
        // the same button serves both tabs.
        submitButton.setOnClickListener(new FormSubmitListener(accountInput, errorTextView, passwordInput, listener, modeFlag, verifyInput, agreementCheck));
        loginForm.addView(submitButton, createButtonParams(activity, 4));
        loginForm.addView(errorTextView);

        LinearLayout guestLoginRow = new LinearLayout(activity);
        guestLoginRow.setGravity(Gravity.CENTER);
        guestLoginRow.addView(createBodyText(activity, StringDecoder.decode(new byte[]{}, new byte[]{}) + activity.getString(R.string.app_name) + StringDecoder.decode(new byte[]{}, new byte[]{})));
        TextView guestLoginLink = createLinkText(activity, StringDecoder.decode(new byte[]{}, new byte[]{}));
        guestLoginLink.setOnClickListener(new ActionClickListener4(listener, 6));
        guestLoginRow.addView(guestLoginLink, new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT,
                toDp(activity, 34)
        ));
        loginForm.addView(guestLoginRow, createTopMarginParams(activity, 4));

        TextView debugHiddenLink = createLinkText(activity, StringDecoder.decode(new byte[]{}, new byte[]{}));
        debugHiddenLink.setVisibility(View.GONE);
        debugHiddenLink.setOnClickListener(new ClickHandler2(listener, 3));
        loginForm.addView(debugHiddenLink, new LinearLayout.LayoutParams(1, 1));

        loginForm.addView(createInfoBadge(activity, StringDecoder.decode(new byte[]{}, new byte[]{})), createTopMarginParams(activity, 22));
        loginForm.addView(createTwoLinkRow(activity, listener), createTopMarginParams(activity, 6));

        // The content uses WRAP_CONTENT height inside the ScrollView, and fillViewport stretches
        // it when it is shorter than the visible area.
        scrollView.addView(loginForm, new FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT
        ));
        root.addView(scrollView, new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                0,
                1
        ));
        return root;
    }

    /**
     * Creates bold colorTextPrimary text at the given size with CENTER_VERTICAL gravity. Most
     * callers switch the gravity to CENTER afterwards.
     */
    public static TextView createTitleText(Context context, String title, float textSize) {
        TextView titleView = new TextView(context);
        titleView.setText(title);
        titleView.setTextColor(colorTextPrimary);
        titleView.setTextSize(textSize);
        titleView.setTypeface(Typeface.DEFAULT, Typeface.BOLD);
        titleView.setGravity(Gravity.CENTER_VERTICAL);
        return titleView;
    }

    /**
     * Builds a centered column of a 48 by 48 round badge, a 26 title and a subtitle. The badge
     * label passes through resolveLabel here, and createIconBadge applies it again.
     */
    public static LinearLayout createHeroSection(Context context, String badgeLabel, String title, String subtitle) {
        LinearLayout heroBlock = new LinearLayout(context);
        heroBlock.setGravity(Gravity.CENTER_HORIZONTAL);
        heroBlock.setOrientation(LinearLayout.VERTICAL);

        heroBlock.addView(createIconBadge(context, resolveLabel(badgeLabel), colorSurfaceAlt, colorPrimary, 22f),
                new LinearLayout.LayoutParams(toDp(context, 48), toDp(context, 48)));
        TextView titleView = createTitleText(context, title, 26f);
        titleView.setGravity(Gravity.CENTER);
        heroBlock.addView(titleView, createTopMarginParams(context, 12));
        TextView subtitleView = createBodyText(context, subtitle);
        subtitleView.setGravity(Gravity.CENTER);
        heroBlock.addView(subtitleView, createTopMarginParams(context, 3));
        return heroBlock;
    }

    /**
     * Creates centered bold text on a radius-999 fill with no stroke. Every caller in this file
     * gives it square layout params, for example 48 by 48 or 88 by 88, so it draws as a round
     * badge.
     */
    public static TextView createIconBadge(Context context, String text, int bgColor, int textColor, float textSize) {
        TextView badge = new TextView(context);
        badge.setText(resolveLabel(text));
        badge.setTextSize(textSize);
        badge.setTextColor(textColor);
        badge.setGravity(Gravity.CENTER);
        badge.setTypeface(Typeface.DEFAULT, Typeface.BOLD);
        badge.setBackground(createRoundedBackground(bgColor, 999, bgColor, 0));
        return badge;
    }

    /**
     * Builds a horizontal strip of a 32 round icon badge followed by 11 bold text. The text has
     * width 0 and weight 1, so it fills the rest of the strip. The strip is also 32 high, and
     * longer text must fit that height.
     */
    public static LinearLayout createInfoBadge(Context context, String infoText) {
        LinearLayout badge = AppBootstrap.createGravityLayout(context, Gravity.CENTER_VERTICAL);
        badge.setPadding(toDp(context, 12), toDp(context, 10), toDp(context, 12), toDp(context, 10));
        badge.setBackground(createRoundedBackground(colorSurfaceAlt, 14, colorSurfaceAlt, 0));
        badge.addView(createIconBadge(context, StringDecoder.decode(new byte[]{}, new byte[]{}), colorAccentLight, colorSuccess, 17f),
                new LinearLayout.LayoutParams(toDp(context, 32), toDp(context, 32)));

        TextView infoTextView = createBodyText(context, infoText);
        infoTextView.setTextSize(11f);
        infoTextView.setTypeface(Typeface.DEFAULT, Typeface.BOLD);
        badge.addView(infoTextView, new LinearLayout.LayoutParams(0, toDp(context, 32), 1));
        return badge;
    }

    /**
     * Returns full-width, 52-high params with the given top margin converted by toDp. The same
     * height is used for every primary and secondary button in the screens.
     */
    public static LinearLayout.LayoutParams createButtonParams(Context context, int topMarginDp) {
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                toDp(context, 52)
        );
        params.topMargin = toDp(context, topMarginDp);
        return params;
    }

    /**
     * Resets the error view to empty and GONE, the same state that createErrorText produces.
     */
    public static void clearError(TextView errorView) {
        errorView.setText("");
        errorView.setVisibility(View.GONE);
    }

    /**
     * Builds a card with a phone account field, a verify-code row, a password row, a remember
     * checkbox, a link row and a submit button under a brand block. The submit listener receives
     * the account, code and password fields, the checkbox and the error TextView. The code button
     * is rewired to a ValidatingClickListener in mode 2.
     */
    public static LinearLayout createSignInScreen(Activity activity, Callback listener) {
        LinearLayout rootLayout = createTitleBar(activity, StringDecoder.decode(new byte[]{}, new byte[]{}), listener);

        LinearLayout contentLayout = createPageColumn(activity);
        contentLayout.setPadding(toDp(activity, 16), toDp(activity, 20), toDp(activity, 16), toDp(activity, 8));

        LinearLayout brandTitle = new LinearLayout(activity);
        brandTitle.setOrientation(LinearLayout.VERTICAL);
        brandTitle.setGravity(Gravity.CENTER_HORIZONTAL);

        ImageView logoView = new ImageView(activity);
        logoView.setImageResource(R.drawable.renvivel_logo);
        logoView.setScaleType(ImageView.ScaleType.FIT_CENTER);
        logoView.setContentDescription(activity.getString(R.string.app_name));
        brandTitle.addView(logoView, new LinearLayout.LayoutParams(
                toDp(activity, 56),
                toDp(activity, 56)
        ));

        TextView brandNameView = createTitleText(activity, StringDecoder.decode(new byte[]{}, new byte[]{}) + activity.getString(R.string.app_name) + StringDecoder.decode(new byte[]{}, new byte[]{}), 24f);
        brandNameView.setGravity(Gravity.CENTER);
        brandTitle.addView(brandNameView, createTopMarginParams(activity, 10));

        TextView descView = createBodyText(activity, StringDecoder.decode(new byte[]{}, new byte[]{}));
        descView.setGravity(Gravity.CENTER);
        descView.setTextSize(14f);
        brandTitle.addView(descView, createTopMarginParams(activity, 2));

        contentLayout.addView(brandTitle, new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT
        ));

        LinearLayout signInForm = createCard(activity, 14);
        signInForm.setPadding(toDp(activity, 16), toDp(activity, 4), toDp(activity, 16), toDp(activity, 4));

        // TYPE_CLASS_PHONE brings up the phone keypad for the account field on this screen.
        EditText accountInput = createInputField(InputType.TYPE_CLASS_PHONE, activity, StringDecoder.decode(new byte[]{}, new byte[]{}));
        signInForm.addView(createLabeledField(activity, StringDecoder.decode(new byte[]{}, new byte[]{}), accountInput), createFieldParams(activity));

        LinearLayout verifyInputRow = createCodeInputRow(activity, StringDecoder.decode(new byte[]{}, new byte[]{}), listener);
        EditText verifyInput = (EditText) verifyInputRow.getChildAt(0);
        // The whole code row is passed in, not its EditText. So createLabeledField leaves the row
        // untouched, and the code field keeps its rounded background inside the labeled row.
        signInForm.addView(createLabeledField(activity, StringDecoder.decode(new byte[]{}, new byte[]{}), verifyInputRow), createFieldParams(activity));

        EditText passwordInput = createInputField(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD, activity, StringDecoder.decode(new byte[]{}, new byte[]{}));
        LinearLayout passwordRow = wrapPasswordField(activity, passwordInput);
        signInForm.addView(createLabeledField(activity, StringDecoder.decode(new byte[]{}, new byte[]{}), passwordRow), createFieldParams(activity));

        CheckBox loginCheckBox = new CheckBox(activity);
        loginCheckBox.setText(StringDecoder.decode(new byte[]{}, new byte[]{}));
        loginCheckBox.setTextColor(colorTextSecondary);
        loginCheckBox.setTextSize(12f);
        loginCheckBox.setButtonTintList(ColorStateList.valueOf(colorPrimary));
        loginCheckBox.setChecked(true);
        signInForm.addView(loginCheckBox, createTopMarginParams(activity, 4));

        signInForm.addView(createTwoLinkRow(activity, listener), createTopMarginParams(activity, 4));

        Button submitButton = createPrimaryButton(activity, StringDecoder.decode(new byte[]{}, new byte[]{}));
        TextView errorTextView = createErrorText(activity);
        // This replaces the default listener of the code button, as on the register and welcome
        // screens, and reports into the same errorTextView as the submit button.
        verifyInputRow.getChildAt(1).setOnClickListener(new ValidatingClickListener(accountInput, errorTextView, listener, 2));
        submitButton.setOnClickListener(new SignInSubmitListener(accountInput, errorTextView, verifyInput, passwordInput, loginCheckBox, listener));
        signInForm.addView(submitButton, createButtonParams(activity, 6));
        signInForm.addView(errorTextView);

        LinearLayout switchLayout = new LinearLayout(activity);
        switchLayout.setGravity(Gravity.CENTER);
        switchLayout.addView(createBodyText(activity, StringDecoder.decode(new byte[]{}, new byte[]{})));
        TextView signUpView = createLinkText(activity, StringDecoder.decode(new byte[]{}, new byte[]{}));
        signUpView.setOnClickListener(new CancelClick(listener, 1));
        switchLayout.addView(signUpView, new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT,
                toDp(activity, 34)
        ));
        signInForm.addView(switchLayout);

        TextView forgetView = createLinkText(activity, StringDecoder.decode(new byte[]{}, new byte[]{}));
        forgetView.setOnClickListener(new ActionClickListener4(listener, 2));
        signInForm.addView(forgetView, createTopMarginParams(activity, 2));

        contentLayout.addView(signInForm, createTopMarginParams(activity, 16));

        contentLayout.addView(createInfoBadge(activity, StringDecoder.decode(new byte[]{}, new byte[]{})), createTopMarginParams(activity, 14));

        addScrollableContent(rootLayout, activity, contentLayout);
        return rootLayout;
    }

    /**
     * Builds a horizontal row with a 68-wide, 52-high label followed by the input, which has width
     * 0 and weight 1 and so takes the remaining width.
     */
    public static LinearLayout createLabeledField(Context context, String labelText, View inputView) {
        LinearLayout row = AppBootstrap.createGravityLayout(context, Gravity.CENTER_VERTICAL);
        TextView labelView = createBodyText(context, labelText);
        labelView.setTextColor(colorTextPrimary);
        labelView.setTextSize(14f);
        labelView.setTypeface(Typeface.DEFAULT, Typeface.NORMAL);

        row.addView(labelView, new LinearLayout.LayoutParams(
                toDp(context, 68),
                toDp(context, 52)
        ));

        // Only a bare EditText loses its background and left padding so that it sits flush beside
        // the label. Wrapper rows such as the password and code rows keep their own styling.
        if (inputView instanceof EditText) {
            EditText edit = (EditText) inputView;
            edit.setBackgroundColor(Color.TRANSPARENT);
            edit.setPadding(0, 0, toDp(context, 8), 0);
        }
        row.addView(inputView, new LinearLayout.LayoutParams(
                0,
                toDp(context, 52),
                1f
        ));
        return row;
    }

    /**
     * Sets the content column padding to 20/16/20/8, for left, top, right and bottom.
     * createLoginScreen and createSignInScreen overwrite this padding after creating the column.
     */
    public static LinearLayout createPageColumn(Activity activity) {
        LinearLayout column = SdkHelper.createLayout(activity, LinearLayout.VERTICAL);
        column.setPadding(toDp(activity, 20), toDp(activity, 16), toDp(activity, 20), toDp(activity, 8));
        return column;
    }

    /**
     * Returns new full-width, WRAP_CONTENT params for each call, with the top margin converted by
     * toDp. For example, 12 at density 2.5 becomes 30.
     */
    public static LinearLayout.LayoutParams createTopMarginParams(Context context, int topMarginDp) {
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT
        );
        params.topMargin = toDp(context, topMarginDp);
        return params;
    }

    /**
     * Maps a page to a screen by its enum ordinal. Ordinals 2 to 5 go to the welcome, sign-in,
     * login and register builders, and ordinal 6 builds a result screen inline. Any other ordinal
     * throws IllegalArgumentException.
     */
    public static LinearLayout createScreenForState(Activity activity, PageState page, Callback listener) {
        // The null checks run before any view is built. A null activity throws
        // NullPointerException and a null page throws IllegalArgumentException, each with a
        // decoded message.
        if (activity == null) throw new NullPointerException(StringDecoder.decode(new byte[]{}, new byte[]{}));
        if (page == null) throw new IllegalArgumentException(StringDecoder.decode(new byte[]{}, new byte[]{}));
        // The mapping depends on the declaration order of PageState. Inserting or reordering
        // constants would silently send pages to different builders, because nothing here compares
        // the constants by name.
        switch (page.ordinal()) {
            case 2:
                return createWelcomeScreen(activity, listener);
            case 3:
                return createSignInScreen(activity, listener);
            case 4:
                return createLoginScreen(activity, listener, false);
            case 5:
                return createRegisterScreen(activity, listener);
            case 6:
                // Case 6 builds its own tree: a title bar, a centered card with an 88 badge, a
                // title, a description, a user row with a pill tag, and two buttons. A second card
                // with an icon and two texts follows, then an info badge.
                LinearLayout rootLayout = createTitleBar(activity, StringDecoder.decode(new byte[]{}, new byte[]{}), listener);

                LinearLayout contentLayout = createPageColumn(activity);
                LinearLayout resultCard = createCard(activity, 20);
                resultCard.setGravity(Gravity.CENTER_HORIZONTAL);

                resultCard.addView(createIconBadge(activity, StringDecoder.decode(new byte[]{}, new byte[]{}), colorAccentLight, colorPrimary, 30f), new LinearLayout.LayoutParams(toDp(activity, 88), toDp(activity, 88)));

                TextView successTitle = createTitleText(activity, StringDecoder.decode(new byte[]{}, new byte[]{}), 22f);
                successTitle.setGravity(Gravity.CENTER);
                resultCard.addView(successTitle, createTopMarginParams(activity, 16));

                TextView successDesc = createBodyText(activity, StringDecoder.decode(new byte[]{}, new byte[]{}));
                successDesc.setGravity(Gravity.CENTER);
                resultCard.addView(successDesc, createTopMarginParams(activity, 4));

                LinearLayout userInfoRow = new LinearLayout(activity);
                userInfoRow.setGravity(Gravity.CENTER_VERTICAL);
                userInfoRow.setPadding(toDp(activity, 14), toDp(activity, 10), toDp(activity, 14), toDp(activity, 10));
                userInfoRow.setBackground(createRoundedBackground(colorSurface, 18, colorSurface, 0));
                userInfoRow.addView(createIconBadge(activity, StringDecoder.decode(new byte[]{}, new byte[]{}), colorSurfaceAlt, colorSuccess, 23f), new LinearLayout.LayoutParams(toDp(activity, 44), toDp(activity, 44)));

                LinearLayout userTextColumn = new LinearLayout(activity);
                userTextColumn.setOrientation(LinearLayout.VERTICAL);
                userTextColumn.setPadding(toDp(activity, 12), 0, 0, 0);
                userTextColumn.addView(createCaptionText(activity, StringDecoder.decode(new byte[]{}, new byte[]{})));
                userTextColumn.addView(createTitleText(activity, StringDecoder.decode(new byte[]{}, new byte[]{}), 17f));
                userInfoRow.addView(userTextColumn, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1f));

                TextView verifiedBadge = createBodyText(activity, StringDecoder.decode(new byte[]{}, new byte[]{}));
                verifiedBadge.setTextSize(11f);
                verifiedBadge.setTextColor(colorPrimaryDark);
                verifiedBadge.setGravity(Gravity.CENTER);
                verifiedBadge.setPadding(toDp(activity, 9), 0, toDp(activity, 9), 0);
                verifiedBadge.setBackground(createRoundedBackground(colorSurfaceAlt, 999, colorSurfaceAlt, 0));
                userInfoRow.addView(verifiedBadge, new LinearLayout.LayoutParams(
                        ViewGroup.LayoutParams.WRAP_CONTENT,
                        toDp(activity, 28)
                ));
                resultCard.addView(userInfoRow, createTopMarginParams(activity, 20));

                // The primary button uses CancelClick with code 4, and the outlined second button
                // uses ActionClickListener4 with code 7.
                Button primaryEntryBtn = createPrimaryButton(activity, StringDecoder.decode(new byte[]{}, new byte[]{}));
                primaryEntryBtn.setOnClickListener(new CancelClick(listener, 4));
                resultCard.addView(primaryEntryBtn, createButtonParams(activity, 20));

                Button secondaryEntryBtn = createPrimaryButton(activity, StringDecoder.decode(new byte[]{}, new byte[]{}));
                secondaryEntryBtn.setTextColor(colorPrimary);
                secondaryEntryBtn.setBackground(createRoundedBackground(colorSurfaceAlt, 16, colorBorder, 1));
                secondaryEntryBtn.setOnClickListener(new ActionClickListener4(listener, 7));
                resultCard.addView(secondaryEntryBtn, createButtonParams(activity, 8));
                contentLayout.addView(resultCard);

                String infoTitle = StringDecoder.decode(new byte[]{}, new byte[]{});
                String infoDesc = StringDecoder.decode(new byte[]{}, new byte[]{});
                LinearLayout infoCard = createCard(activity, 20);
                LinearLayout infoRow = AppBootstrap.createGravityLayout(activity, Gravity.TOP);
                infoRow.addView(createIconBadge(activity, StringDecoder.decode(new byte[]{}, new byte[]{}), colorAccentLight, colorPrimary, 19f),
                        new LinearLayout.LayoutParams(toDp(activity, 36), toDp(activity, 36)));
                LinearLayout infoTextColumn = new LinearLayout(activity);
                infoTextColumn.setOrientation(LinearLayout.VERTICAL);
                infoTextColumn.setPadding(toDp(activity, 12), 0, 0, 0);
                infoTextColumn.addView(createTitleText(activity, infoTitle, 14f));
                infoTextColumn.addView(createBodyText(activity, infoDesc), createTopMarginParams(activity, 3));
                infoRow.addView(infoTextColumn, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1f));
                infoCard.addView(infoRow);
                contentLayout.addView(infoCard, createTopMarginParams(activity, 16));
                contentLayout.addView(createInfoBadge(activity, StringDecoder.decode(new byte[]{}, new byte[]{})), createTopMarginParams(activity, 12));
                addScrollableContent(rootLayout, activity, contentLayout);
                return rootLayout;
            default:
                // String concatenation calls the enum's toString, so the message ends with that
                // page's name unless PageState overrides toString.
                throw new IllegalArgumentException(StringDecoder.decode(new byte[]{}, new byte[]{}) + page);
        }
    }

    /**
     * This is the public entry point. STATUS, ACCOUNT and CODE_INPUT get their own panel classes,
     * SIGN_UP gets the login form in sign-up mode, and every other page goes through
     * createScreenForState. Each state argument reaches only one constructor; for other pages they
     * are ignored, so callers may pass null for them.
     */
    public static ViewGroup createScreen(Activity activity, PageState page, Callback listener, AccountPanel.State userState, StatusPanel.RenderState screenState, CodeInputView.CodeState codeState) {
        // Enum constants can be compared with ==. A null page fails all four checks and reaches
        // createScreenForState, which throws IllegalArgumentException.
        if (page == PageState.STATUS) return new StatusPanel(activity, listener, screenState);
        if (page == PageState.ACCOUNT) return new AccountPanel(activity, listener, userState);
        if (page == PageState.SIGN_UP) return createLoginScreen(activity, listener, true);
        if (page == PageState.CODE_INPUT) return new CodeInputView(activity, listener, codeState);
        return createScreenForState(activity, page, listener);
    }

    /**
     * Converts a dp value to whole pixels using the display density, rounding to the nearest
     * pixel. For example, at density 2.75, 16 gives 44.0, which rounds to 44, and 13 gives 35.75,
     * which rounds to 36.
     */
    public static int toDp(Context context, int dp) {
        return Math.round(dp * context.getResources().getDisplayMetrics().density);
    }

    /**
     * Creates 12 bold colorTextSecondary text, used for the captions above the register fields and
     * on the result screen's user row.
     */
    public static TextView createCaptionText(Context context, String captionText) {
        TextView captionView = createBodyText(context, captionText);
        captionView.setTextSize(12f);
        captionView.setTextColor(colorTextSecondary);
        captionView.setTypeface(Typeface.DEFAULT, Typeface.BOLD);
        return captionView;
    }

    /**
     * Starts from the drawable that AppUtils3.createColorDrawable returns for fillColor. A radius
     * of 999 is the pill marker and is replaced by 9999f; any other value is passed through as a
     * float. The stroke is applied only when the width is above 0, so a width of 0 leaves a
     * fill-only shape and strokeColor unused.
     */
    public static GradientDrawable createRoundedBackground(int fillColor, int cornerRadiusDp, int strokeColor, int strokeWidthDp) {
        GradientDrawable drawable = AppUtils3.createColorDrawable(fillColor);
        drawable.setCornerRadius(cornerRadiusDp == 999 ? 9999f : cornerRadiusDp);
        if (strokeWidthDp > 0) {
            drawable.setStroke(strokeWidthDp, strokeColor);
        }
        return drawable;
    }

    /**
     * Builds a centered row of two 12-size links, each 44 high with width 0 and weight 1, so they
     * split the width evenly. The first link uses ClickHandler2 with code 2 and the second uses
     * CancelClick with code 3.
     */
    public static LinearLayout createTwoLinkRow(Activity activity, Callback listener) {
        LinearLayout rowLayout = new LinearLayout(activity);
        rowLayout.setGravity(Gravity.CENTER);

        TextView agreementView = createLinkText(activity, StringDecoder.decode(new byte[]{}, new byte[]{}));
        agreementView.setTextSize(12f);
        agreementView.setOnClickListener(new ClickHandler2(listener, 2));

        TextView privacyView = createLinkText(activity, StringDecoder.decode(new byte[]{}, new byte[]{}));
        privacyView.setTextSize(12f);
        privacyView.setOnClickListener(new CancelClick(listener, 3));

        rowLayout.addView(agreementView, new LinearLayout.LayoutParams(0, toDp(activity, 44), 1));
        rowLayout.addView(privacyView, new LinearLayout.LayoutParams(0, toDp(activity, 44), 1));
        return rowLayout;
    }

    /**
     * Sets the message and makes the view VISIBLE, which undoes the GONE set by createErrorText or
     * clearError.
     */
    public static void showText(TextView errorView, String message) {
        errorView.setText(message);
        errorView.setVisibility(View.VISIBLE);
    }

    /**
     * Restyles body text into a bold colorPrimary link, centered on both axes. setClickable marks
     * it as clickable even before a listener is attached.
     */
    public static TextView createLinkText(Context context, String text) {
        TextView linkView = createBodyText(context, text);
        linkView.setTextColor(colorPrimary);
        linkView.setTypeface(Typeface.DEFAULT, Typeface.BOLD);
        linkView.setGravity(Gravity.CENTER_VERTICAL | Gravity.CENTER_HORIZONTAL);
        linkView.setClickable(true);
        return linkView;
    }

    /**
     * This is the base for the caption, link, error and label helpers. Each of them starts from 14
     * colorTextSecondary text with CENTER_VERTICAL gravity and then changes only what differs.
     */
    public static TextView createBodyText(Context context, String textContent) {
        TextView bodyView = new TextView(context);
        bodyView.setText(textContent);
        bodyView.setTextColor(colorTextSecondary);
        bodyView.setTextSize(14f);
        bodyView.setGravity(Gravity.CENTER_VERTICAL);
        return bodyView;
    }

    /**
     * Creates a single-line field with the given input type, hint, padding of 14 on each side, and
     * a rounded colorSurface background with a border. The inputType parameter comes first, before
     * the context. Each field gets its own FocusBackgroundListener instance.
     */
    public static EditText createInputField(int inputType, Context context, String hintText) {
        EditText editText = new EditText(context);
        editText.setSingleLine(true);
        editText.setHint(hintText);
        editText.setHintTextColor(Color.rgb(135, 142, 158));
        editText.setTextColor(colorTextPrimary);
        editText.setTextSize(14f);
        editText.setInputType(inputType);
        editText.setPadding(toDp(context, 14), 0, toDp(context, 14), 0);
        editText.setBackground(createRoundedBackground(colorSurface, 16, colorBorder, 1));
        editText.setOnFocusChangeListener(new FocusBackgroundListener());
        return editText;
    }

    /**
     * Null returns false. Otherwise the value is trimmed, must be 1 to 64 characters, and must not
     * match the decoded pattern. For example, three spaces trim to "", which has length 0, so the
     * result is false.
     */
    public static boolean isValidName(String name) {
        if (name == null) return false;
        String trimmed = name.trim();
        return trimmed.length() >= 1 && trimmed.length() <= 64 && !trimmed.matches(StringDecoder.decode(new byte[]{}, new byte[]{}));
    }

    /**
     * String.matches tests the whole string against the decoded pattern, not a substring. A null
     * email returns false without attempting a match.
     */
    public static boolean isValidEmail(String email) {
        return email != null && email.matches(StringDecoder.decode(new byte[]{}, new byte[]{}));
    }

    /**
     * As with isValidEmail, the decoded pattern must match the entire phone string, and null
     * returns false.
     */
    public static boolean isValidPhone(String phone) {
        return phone != null && phone.matches(StringDecoder.decode(new byte[]{}, new byte[]{}));
    }

    /**
     * The length limits of 4 to 64 apply to the raw, untrimmed password, and trim only rejects
     * values that are all whitespace. For example, four spaces have length 4 but trim to empty, so
     * the result is false, while " ab " passes.
     */
    public static boolean isValidPassword(String password) {
        return password != null && password.length() >= 4 && password.length() <= 64 && !password.trim().isEmpty();
    }
}
