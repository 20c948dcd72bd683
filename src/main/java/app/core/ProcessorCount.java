package app.core;

/** Holder for the number of available processors. */
public final class ProcessorCount {
    public static final int processorCount =
            Runtime.getRuntime().availableProcessors();
}
