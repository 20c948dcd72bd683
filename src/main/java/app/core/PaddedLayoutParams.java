package app.core;

import android.content.Context;
import android.widget.LinearLayout;

public final class PaddedLayoutParams extends LinearLayout.LayoutParams {

	public PaddedLayoutParams(Context ctx, int height) {
		super(WRAP_CONTENT, height);
		leftMargin = ActionHost.dpToPx(ctx, 6);
	}
}
