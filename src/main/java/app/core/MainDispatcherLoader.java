package app.core;

import java.util.Arrays;
import java.util.Iterator;
import java.util.List;
import java.util.ServiceConfigurationError;

import kotlinx.coroutines.MainCoroutineDispatcher;
import kotlinx.coroutines.android.AndroidDispatcherFactory;
import kotlinx.coroutines.internal.MainDispatcherFactory;

/**
 * Loads the main dispatcher from the bundled factories, using the one with the highest priority.
 */
public final class MainDispatcherLoader {

    public static final MainCoroutineDispatcher mainDispatcher;

    static {
        final int processorCount = ProcessorCount.processorCount;
        Object best = null;
        String propertyValue = null;
        try {
            propertyValue = System.getProperty("kotlinx.coroutines.fast.service.loader");
        } catch (final SecurityException ignored) {
        }
        if (propertyValue != null) {
            Boolean.parseBoolean(propertyValue);
        }
        final Iterator iterator;
        try {
            iterator = Arrays.asList(new MainDispatcherFactory[]{new AndroidDispatcherFactory()}).iterator();
        } catch (final Throwable e) {
            throw new ServiceConfigurationError(e.getMessage(), e);
        }
        final List factories = kotlin.sequences.SequencesKt.toList(kotlin.sequences.SequencesKt.asSequence(iterator));
        final Iterator candidates = factories.iterator();
        if (candidates.hasNext()) {
            best = candidates.next();
            if (candidates.hasNext()) {
                int bestPriority = ((MainDispatcherFactory) best).getLoadPriority();
                do {
                    final Object next = candidates.next();
                    final int priority = ((MainDispatcherFactory) next).getLoadPriority();
                    if (bestPriority < priority) {
                        best = next;
                        bestPriority = priority;
                    }
                } while (candidates.hasNext());
            }
        }
        final MainDispatcherFactory factory = (MainDispatcherFactory) best;
        MainCoroutineDispatcher dispatcher = null;
        if (factory != null) {
            try {
                dispatcher = factory.createDispatcher(factories);
            } catch (final Throwable e) {
                factory.hintOnError();
                throw e;
            }
        }
        if (dispatcher == null) {
            throw new IllegalStateException("Module with the Main dispatcher is missing. Add dependency providing the Main dispatcher, e.g. 'kotlinx-coroutines-android' and ensure it has the same version as 'kotlinx-coroutines-core'");
        }
        mainDispatcher = dispatcher;
    }
}
