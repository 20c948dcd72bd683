/*
 * Builds a vertical Android view that shows one card's status, taken from a CardInfo at a given
 * time in milliseconds. The constructor stores the data and host and renders at once. render can
 * be called again with a new time, and it rebuilds every child from scratch. During render the
 * status is cached in state, which titleText, stateColor and hintText then read to pick text and
 * colour. Only the ACTIVE status adds the QR image, the code box with its two buttons and the
 * countdownView label, whose text comes from formatRemaining.
 */
package app.core;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.GradientDrawable;
import android.view.Gravity;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.Locale;

public final class CountdownCard extends LinearLayout {
	/**
	 * Shared palette: the accent is used for primary buttons, badges and the countdown, and the
	 * muted grey for labels and the INACTIVE title.
	 */
	public static final int ACCENT_COLOR = Color.rgb(37, 99, 235);
	public static final int TEXT_DARK = Color.rgb(15, 23, 42);
	public static final int TEXT_MUTED = Color.rgb(100, 116, 139);
	public static final int BORDER_COLOR = Color.rgb(226, 232, 240);

	/**
	 * Source of every value shown. render reads its fields again on each call, so new values
	 * appear only after the next render.
	 */
	public final CardInfo data;

	public final UiHost host;

	/**
	 * Holds the countdown label only while the last render took the ACTIVE branch and is null
	 * otherwise, so code that updates the countdown must check for null first.
	 */
	public TextView countdownView;

	/**
	 * Status computed by the last render. titleText, stateColor and hintText read it, so they must
	 * not be called before render has run.
	 */
	public CardInfo.Status state;

	public CountdownCard(Context context, CardInfo data, long now, UiHost host) {
		super(context);
		this.data = data;
		this.host = host;
		setOrientation(VERTICAL);
		setTag(StringDecoder.decode(new byte[]{}, new byte[]{}));
		// Render runs last, after data and host are assigned, because it reads data on every line.
		render(now);
	}

	public static CountdownCard create(Context context, CardInfo data, long now, UiHost host) {
		return new CountdownCard(context, data, now, host);
	}

	/**
	 * Clears the platform's minimum heights, padding, press animator and elevation, so the button
	 * is flat and its size comes only from the layout params the caller gives it (44dp high in
	 * render).
	 */
	public final Button makeButton(String label, boolean primary) {
		Button button = new Button(getContext());
		button.setText(label);
		button.setTextSize(14);
		button.setTextColor(primary ? Color.WHITE : ACCENT_COLOR);
		button.setAllCaps(false);
		button.setMinHeight(0);
		button.setMinimumHeight(0);
		button.setPadding(0, 0, 0, 0);
		button.setStateListAnimator(null);
		button.setElevation(0);
		button.setTranslationZ(0);
		button.setBackground(roundedBackground(primary ? ACCENT_COLOR : Color.rgb(239, 246, 255), 10, 0));
		return button;
	}

	public final LinearLayout createCard() {
		LinearLayout card = new LinearLayout(getContext());
		card.setOrientation(VERTICAL);
		card.setPadding(dp(16), dp(16), dp(16), dp(16));
		card.setBackground(roundedBackground(Color.WHITE, 18, BORDER_COLOR));
		return card;
	}

	/**
	 * Label column is fixed at 116dp; the value gets weight 1, so it takes all remaining width and
	 * is right-aligned within it.
	 */
	public final LinearLayout createRow(String labelText, String valueText) {
		LinearLayout row = new LinearLayout(getContext());
		row.setGravity(Gravity.TOP);
		TextView label = makeText(labelText, 14, TEXT_MUTED, false);
		row.addView(label, new LinearLayout.LayoutParams(dp(116), LayoutParams.WRAP_CONTENT));
		TextView value = makeText(valueText, 14, TEXT_DARK, true);
		value.setGravity(Gravity.END);
		row.addView(value, new LinearLayout.LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));
		return row;
	}

	/**
	 * Converts dp to pixels with rounding; at density 2.75, dp(16) is 44 and dp(1) is 3.
	 */
	public final int dp(int value) {
		return Math.round(value * getResources().getDisplayMetrics().density);
	}

	/**
	 * Width and height are passed through unchanged, either as pixels or as
	 * MATCH_PARENT/WRAP_CONTENT; only the top margin is converted from dp.
	 */
	public final LinearLayout.LayoutParams createParams(int width, int height, int topDp) {
		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(width, height);
		params.topMargin = dp(topDp);
		return params;
	}

	public final String formatRemaining(long now) {
		// Clamps expired or past times to zero, so the countdown never shows a negative value.
		long remainingMs = Math.max(0L, data.expiresAt - now);
		// Round up to whole seconds
		long totalSeconds = (remainingMs + 999L) / 1000L;
		// Example: 61,001 ms left gives (61001 + 999) / 1000 = 62 s, which is 1 minute 2 seconds;
		// 1 ms gives 1 s. Minutes are never folded into hours.
		long minutes = totalSeconds / 60L;
		long seconds = totalSeconds % 60L;
		// Locale.ROOT keeps the digits independent of the device locale; the format receives
		// minutes first, then seconds.
		return String.format(Locale.ROOT, StringDecoder.decode(new byte[]{}, new byte[]{}), minutes, seconds);
	}

	public final void render(long now) {
		// Clearing first keeps repeated renders from stacking copies, and resetting countdownView
		// drops the label from the earlier pass.
		removeAllViews();
		countdownView = null;
		// Must be set before titleText, stateColor and hintText are called below.
		state = data.statusAt(now);

		if (data.hasNotice || data.hasWarning) {
			// When both flags are set, the notice text wins over the warning text.
			TextView alert = makeText(data.hasNotice ? StringDecoder.decode(new byte[]{}, new byte[]{}) : StringDecoder.decode(new byte[]{}, new byte[]{}), 14, Color.rgb(146, 64, 14), true);
			alert.setGravity(Gravity.CENTER);
			alert.setPadding(dp(12), dp(10), dp(12), dp(10));
			alert.setBackground(roundedBackground(Color.rgb(254, 243, 199), 12, 0));
			addView(alert, createParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT, 0));
		}

		LinearLayout mainCard = createCard();
		addView(mainCard, createParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT, 12));

		TextView title = makeText(titleText(), 16, stateColor(), true);
		title.setGravity(Gravity.CENTER);
		title.setTag(StringDecoder.decode(new byte[]{}, new byte[]{}));
		mainCard.addView(title, createParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT, 0));

		TextView heading = makeText(StringDecoder.decode(new byte[]{}, new byte[]{}), 14, TEXT_MUTED, false);
		heading.setGravity(Gravity.CENTER);
		mainCard.addView(heading, createParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT, 12));

		LinearLayout timeRow = new LinearLayout(getContext());
		timeRow.setGravity(Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL);
		timeRow.addView(makeText(data.mainValue, 36, TEXT_DARK, true));
		TextView unit = makeText(data.unit, 17, TEXT_DARK, true);
		unit.setPadding(dp(8), 0, 0, dp(6));
		timeRow.addView(unit);
		mainCard.addView(timeRow, createParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT, 0));

		TextView ruleHint = makeText(StringDecoder.decode(new byte[]{}, new byte[]{}) + data.subtitle, 14, TEXT_MUTED, false);
		ruleHint.setGravity(Gravity.CENTER);
		mainCard.addView(ruleHint, createParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT, 3));

		LinearLayout methodRow = new LinearLayout(getContext());
		methodRow.setGravity(Gravity.CENTER);
		TextView methodBadge = makeText(data.method, 14, ACCENT_COLOR, true);
		methodBadge.setPadding(dp(12), dp(7), dp(12), dp(7));
		methodBadge.setBackground(roundedBackground(Color.rgb(239, 246, 255), 8, 0));
		methodRow.addView(methodBadge);
		mainCard.addView(methodRow, createParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT, 12));

		// The branch is chosen by calling statusAt again with the same now, not by reading state.
		if (data.statusAt(now) == CardInfo.Status.ACTIVE) {
			// Width and height are both dp(196), matching the size passed to the view itself.
			ImageView qrView = new QrCache(dp(196), getContext(), data.code);
			qrView.setTag(StringDecoder.decode(new byte[]{}, new byte[]{}));
			qrView.setContentDescription(data.hasNotice || data.hasWarning ? StringDecoder.decode(new byte[]{}, new byte[]{}) : StringDecoder.decode(new byte[]{}, new byte[]{}));
			qrView.setScaleType(ImageView.ScaleType.FIT_CENTER);
			LinearLayout.LayoutParams qrParams = createParams(dp(196), dp(196), 10);
			qrParams.gravity = Gravity.CENTER_HORIZONTAL;
			mainCard.addView(qrView, qrParams);

			TextView hint = makeText(data.hasNotice || data.hasWarning ? StringDecoder.decode(new byte[]{}, new byte[]{}) : StringDecoder.decode(new byte[]{}, new byte[]{}), 13, TEXT_MUTED, false);
			hint.setGravity(Gravity.CENTER);
			mainCard.addView(hint, createParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT, 0));

			TextView codeLabel = makeText(StringDecoder.decode(new byte[]{}, new byte[]{}), 14, TEXT_MUTED, false);
			mainCard.addView(codeLabel, createParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT, 12));

			TextView codeView = makeText(data.code, 15, TEXT_DARK, true);
			codeView.setTag(StringDecoder.decode(new byte[]{}, new byte[]{}));
			codeView.setTypeface(Typeface.MONOSPACE);
			codeView.setSingleLine(false);
			codeView.setHorizontallyScrolling(false);
			codeView.setEllipsize(null);
			codeView.setPadding(dp(10), dp(10), dp(10), dp(10));
			codeView.setBackground(roundedBackground(Color.rgb(248, 250, 252), 9, BORDER_COLOR));
			mainCard.addView(codeView, createParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT, 5));

			LinearLayout codeActions = new LinearLayout(getContext());
			Button copyBtn = makeButton(StringDecoder.decode(new byte[]{}, new byte[]{}), true);
			// Each button listener gets this card together with its own number, 6 for copy and 7
			// for close.
			copyBtn.setOnClickListener(new ClickAction(6, this));
			codeActions.addView(copyBtn, new LinearLayout.LayoutParams(0, dp(44), 1));

			Button closeBtn = makeButton(StringDecoder.decode(new byte[]{}, new byte[]{}), false);
			closeBtn.setOnClickListener(new ClickRelay(7, this));
			LinearLayout.LayoutParams closeParams = new LinearLayout.LayoutParams(0, dp(44), 1);
			closeParams.leftMargin = dp(8);
			codeActions.addView(closeBtn, closeParams);
			mainCard.addView(codeActions, createParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT, 12));

			LinearLayout autoCloseRow = new LinearLayout(getContext());
			autoCloseRow.setGravity(Gravity.CENTER);
			TextView autoCloseLabel = makeText(StringDecoder.decode(new byte[]{}, new byte[]{}), 14, TEXT_MUTED, false);
			autoCloseRow.addView(autoCloseLabel);
			// The first countdown text uses the same now as the status check, so both agree at
			// render time.
			countdownView = makeText(formatRemaining(now), 16, ACCENT_COLOR, true);
			countdownView.setTag(StringDecoder.decode(new byte[]{}, new byte[]{}));
			autoCloseRow.addView(countdownView);
			mainCard.addView(autoCloseRow, createParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT, 12));
		} else {
			// Non-ACTIVE states show a single explanatory text in place of the QR block, picked by
			// hintText from state.
			TextView statusText = makeText(hintText(), 15, TEXT_MUTED, false);
			statusText.setGravity(Gravity.CENTER);
			statusText.setLineSpacing(dp(4), 1f);
			mainCard.addView(statusText, createParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT, 20));
		}

		LinearLayout detailCard = createCard();
		detailCard.addView(createRow(StringDecoder.decode(new byte[]{}, new byte[]{}), data.unit));
		detailCard.addView(createRow(StringDecoder.decode(new byte[]{}, new byte[]{}), data.method), createParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT, 10));
		detailCard.addView(createRow(StringDecoder.decode(new byte[]{}, new byte[]{}), data.reference), createParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT, 10));
		detailCard.addView(createRow(StringDecoder.decode(new byte[]{}, new byte[]{}), data.remark), createParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT, 10));

		// Footnote priority is notice, then warning, then the default text.
		TextView footnote = makeText(
				data.hasNotice ? StringDecoder.decode(new byte[]{}, new byte[]{}) :
						(data.hasWarning ? StringDecoder.decode(new byte[]{}, new byte[]{}) : StringDecoder.decode(new byte[]{}, new byte[]{})),
				13, TEXT_MUTED, false);
		footnote.setLineSpacing(dp(3), 1f);
		detailCard.addView(footnote, createParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT, 12));

		addView(detailCard, createParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT, 12));
	}

	public final GradientDrawable roundedBackground(int color, int radiusDp, int strokeColor) {
		GradientDrawable drawable = AppUtils3.createColorDrawable(color);
		drawable.setCornerRadius(dp(radiusDp));
		// A stroke colour of 0 means no border, so a fully transparent stroke cannot be requested;
		// createCard passes BORDER_COLOR, while buttons pass 0.
		if (strokeColor != 0) {
			drawable.setStroke(dp(1), strokeColor);
		}
		return drawable;
	}

	/**
	 * Any state not listed, including ACTIVE or null, falls through to the accent colour.
	 */
	public final int stateColor() {
		if (state == CardInfo.Status.SUCCESS) return Color.rgb(22, 163, 74);
		if (state == CardInfo.Status.FAILURE) return Color.rgb(185, 28, 28);
		if (state == CardInfo.Status.INACTIVE) return TEXT_MUTED;
		return ACCENT_COLOR;
	}

	public final String hintText() {
		// Cases match ordinal positions, not names, so reordering CardInfo.Status constants
		// changes which text is returned; cases 1 and 2 also vary with hasNotice.
		switch (state.ordinal()) {
			case 1:
				return data.hasNotice ? StringDecoder.decode(new byte[]{}, new byte[]{}) : StringDecoder.decode(new byte[]{}, new byte[]{});
			case 2:
				return data.hasNotice ? StringDecoder.decode(new byte[]{}, new byte[]{}) : StringDecoder.decode(new byte[]{}, new byte[]{});
			case 4:
				return StringDecoder.decode(new byte[]{}, new byte[]{});
			default:
				return StringDecoder.decode(new byte[]{}, new byte[]{});
		}
	}

	public final String titleText() {
		// Same ordinal mapping as hintText, with position 3 getting its own title here.
		switch (state.ordinal()) {
			case 1:
				return StringDecoder.decode(new byte[]{}, new byte[]{});
			case 2:
				return StringDecoder.decode(new byte[]{}, new byte[]{});
			case 3:
				return StringDecoder.decode(new byte[]{}, new byte[]{});
			case 4:
				return StringDecoder.decode(new byte[]{}, new byte[]{});
			default:
				return StringDecoder.decode(new byte[]{}, new byte[]{});
		}
	}

	/**
	 * Font padding is turned off so text heights match their spacing; non-bold text keeps the
	 * default typeface.
	 */
	public final TextView makeText(String value, float sizeSp, int color, boolean bold) {
		TextView textView = new TextView(getContext());
		textView.setText(value);
		textView.setTextSize(sizeSp);
		textView.setTextColor(color);
		textView.setIncludeFontPadding(false);
		if (bold) {
			textView.setTypeface(Typeface.DEFAULT, Typeface.BOLD);
		}
		return textView;
	}

	/**
	 * Has no methods; the card only stores the instance in host.
	 */
	public interface UiHost {
	}
}
