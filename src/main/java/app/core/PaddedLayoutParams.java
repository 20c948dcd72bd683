/*
 * LinearLayout params with wrap-content width, the caller's height, and a left margin from
 * LayoutFactory.toDp(ctx, 6).
 */
package app.core;

import android.content.Context;
import android.widget.LinearLayout;

public final class PaddedLayoutParams extends LinearLayout.LayoutParams {

	public PaddedLayoutParams(Context ctx, int height) {
		super(WRAP_CONTENT, height);
		leftMargin = LayoutFactory.toDp(ctx, 6);
	}
}
