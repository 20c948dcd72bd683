package app.core;

public interface ListPopup {
	PopupListView getListView();

	boolean isShowing();

	void show();

	void dismiss();

}
