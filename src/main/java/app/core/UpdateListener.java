package app.core;

public interface UpdateListener extends androidx.lifecycle.LifecycleObserver {

	default void onUpdate(androidx.lifecycle.LifecycleOwner fr) {
	}
}
