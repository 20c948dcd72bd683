package app.core;

public interface UpdateListener extends BaseUpdateListener {

	default void onUpdate(UpdateSource fr) {
	}
}
