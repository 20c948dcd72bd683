/*
 * Minimal contract for a popup showing a ListView that can be queried, shown and dismissed.
 */
package app.core;

public interface ListPopup {
	android.widget.ListView getListView();

	boolean isShowing();

	void show();

	void dismiss();

}
