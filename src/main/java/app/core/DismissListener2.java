package app.core;

import android.widget.AutoCompleteTextView;

import app.core.th;

public final class DismissListener2 implements AutoCompleteTextView.OnDismissListener {
	public final th host;

	public DismissListener2(th host) {
		this.host = host;
	}

	@Override
	public final void onDismiss() {
		final th host = this.host;
		host.dropDownTouched = true;
		host.lastTouchTime = System.currentTimeMillis();
		// Dismiss the popup
		host.setDropDownShown(false);
	}
}
