package app.core;

import android.content.Context;

import java.util.List;

/**
 * A component created from a {@link Context}, possibly after other modules.
 */
public interface ContextModule<T> {

/**
 * Creates the component for the given context.
 */
T createModule(final Context context);

/**
 * Returns the modules this one depends on.
 */
List<Class<? extends ContextModule<?>>> getDependencies();
}
