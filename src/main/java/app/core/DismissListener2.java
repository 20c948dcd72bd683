/*
 * When the dropdown closes, records on the end icon delegate that the dropdown was touched and
 * when, then marks it hidden.
 */
package app.core;

import android.widget.AutoCompleteTextView;

import com.google.android.material.textfield.ExposedDropdownMenuEndIconDelegate;

public final class DismissListener2 implements AutoCompleteTextView.OnDismissListener {
	public final ExposedDropdownMenuEndIconDelegate host;

	public DismissListener2(ExposedDropdownMenuEndIconDelegate host) {
		this.host = host;
	}

	@Override
	public final void onDismiss() {
		final ExposedDropdownMenuEndIconDelegate host = this.host;
		// Both fields are written before setDropDownShown runs, so that call sees the updated
		// touch state.
		host.dropDownTouched = true;
		host.lastTouchTime = System.currentTimeMillis();
		// Dismiss the popup
		host.setDropDownShown(false);
	}
}
