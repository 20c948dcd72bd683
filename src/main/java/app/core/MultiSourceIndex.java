/*
 * Checks a list of decoders against the shared OpcodeRegistry mask index, then resets and closes
 * them as a group. The constructor walks every track of every source and requires each track mask
 * to be a single registered bit whose sorted sizes match the index exactly. It also reads each
 * source's position() as a bitmask of extra masks, which must have no known sizes. Masks and size
 * values must each be unique across all sources. close() calls cancel() first, so every source is
 * reset before any is closed, and both run under one monitor.
 */
package app.core;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.locks.ReentrantReadWriteLock;

/** Owns a set of decoders whose masks and sizes must not overlap, and resets and closes them together. */
public final class MultiSourceIndex implements AutoCloseable {
    /**
     * Accepted sources in input order, unmodifiable; close and cancel walk it from last to first.
     */
    public final List<Decoder> sources;
    /**
     * Maps each declared size value to the source whose track declared it; a value can appear only
     * once across all sources, and iteration follows declaration order.
     */
    public final Map<Integer, Decoder> sourceByValue;
    /**
     * Union of the masks of keyFrame tracks and of every bit from each source's position().
     */
    public final long allKeys;
    /**
     * Both views come from one fair lock; close holds the write lock while closing sources, so it
     * waits for any thread holding readLock.
     */
    public final ReentrantReadWriteLock.ReadLock readLock;
    public final ReentrantReadWriteLock.WriteLock writeLock;
    /**
     * Monitor guarding closed, cancelRequested and firstError, so close and cancel never run at
     * once; it is distinct from the read-write lock.
     */
    public final Object lock;
    public volatile boolean closing;
    public boolean closed;
    public boolean cancelRequested;
    /**
     * First failure thrown by a reset in cancel; later ones are attached to it as suppressed, and
     * close rethrows it.
     */
    public Throwable firstError;

    public MultiSourceIndex(List<? extends Decoder> sources) {
        // This local shadows the field named lock, which gets the separate monitor object below.
        ReentrantReadWriteLock lock = new ReentrantReadWriteLock(true);
        this.readLock = lock.readLock();
        this.writeLock = lock.writeLock();
        this.lock = new Object();

        if (sources == null) {
            throw new NullPointerException(
                    StringDecoder.decode(new byte[]{}, new byte[]{}));
        }
        if (sources.isEmpty()) {
            throw new IllegalArgumentException(
                    StringDecoder.decode(new byte[]{}, new byte[]{}));
        }

        OpcodeRegistry.MaskIndex idx = OpcodeRegistry.MaskIndexHolder.INDEX;
        List<Decoder> accepted = new ArrayList<>(sources.size());
        Map<Integer, Decoder> values = new LinkedHashMap<>();
        // Used only to catch a mask claimed twice, by two tracks or by a track and a position bit;
        // it is dropped after construction.
        LinkedHashMap<Long, Decoder> slots = new LinkedHashMap<>();
        long keys = 0L;

        for (Decoder source : sources) {
            if (source == null) {
                throw new NullPointerException(
                        StringDecoder.decode(new byte[]{}, new byte[]{}));
            }
            Decoder.Track[] all = source.tracks().clone();
            // position() is read as a bitmask of further masks this source owns without a track.
            long closedKeys = source.position();
            if (all.length == 0 && closedKeys == 0L) {
                throw new IllegalArgumentException(
                        StringDecoder.decode(new byte[]{}, new byte[]{}));
            }
            for (Decoder.Track track : all) {
                if (track == null) {
                    throw new NullPointerException(
                            StringDecoder.decode(new byte[]{}, new byte[]{}));
                }
                long mask = track.timeUs;
                requireSingleBit(idx, mask);
                int[] known = idx.byMask.get(mask);
                int[] expected = known == null ? new int[0] : known.clone();
                if (expected.length == 0) {
                    StringBuilder builder = new StringBuilder()
                            .append(StringDecoder.decode(new byte[]{}, new byte[]{}))
                            .append(Long.toHexString(mask));
                    throw new IllegalArgumentException(
                            StringDecoder.appendAndBuild(new byte[]{}, new byte[]{}, builder));
                }
                int[] sizes = track.sizes == null ? null : track.sizes.clone();
                if (sizes == null) {
                    throw new NullPointerException(
                            StringDecoder.decode(new byte[]{}, new byte[]{}));
                }
                int[] byteSizes = sizes.clone();
                for (int byteSize : byteSizes) {
                    // Sizes must be above 1, not 256 and not negative: 2 and 300 pass, while 1,
                    // 256 and -4 (sign bit set) are rejected.
                    if (byteSize <= 1 || byteSize == 256 || (byteSize & Integer.MIN_VALUE) != 0) {
                        StringBuilder builder = new StringBuilder();
                        throw new IllegalArgumentException(
                                StringDecoder.build(new byte[]{}, new byte[]{}, builder, byteSize));
                    }
                }
                // Sorting makes declaration order irrelevant, but Arrays.equals compares element
                // by element, so {8, 4} becomes {4, 8} and matches only an index entry stored as
                // {4, 8}.
                Arrays.sort(byteSizes);
                if (!Arrays.equals(expected, byteSizes)) {
                    throw new IllegalArgumentException(
                            StringDecoder.decode(new byte[]{}, new byte[]{})
                                    + Long.toHexString(mask)
                                    + StringDecoder.decode(new byte[]{}, new byte[]{})
                                    + Arrays.toString(expected)
                                    + StringDecoder.decode(new byte[]{}, new byte[]{})
                                    + Arrays.toString(byteSizes));
                }
                putUnique(slots, mask, source);
                for (int value : byteSizes) {
                    if (values.put(value, source) != null) {
                        StringBuilder builder = new StringBuilder();
                        throw new IllegalArgumentException(
                                StringDecoder.build(new byte[]{}, new byte[]{}, builder, value));
                    }
                }
                if (track.keyFrame) {
                    keys |= mask;
                }
            }
            // Masks declared without tracks must not have known sizes.
            while (closedKeys != 0) {
                // Peels off the lowest set bit each pass: for 0b1010 the loop sees 0b10, then
                // 0b1000, and stops at zero.
                long bit = Long.lowestOneBit(closedKeys);
                closedKeys &= ~bit;
                requireSingleBit(idx, bit);
                int[] known = idx.byMask.get(bit);
                if ((known == null ? new int[0] : known.clone()).length != 0) {
                    StringBuilder builder = new StringBuilder()
                            .append(StringDecoder.decode(new byte[]{}, new byte[]{}))
                            .append(Long.toHexString(bit));
                    throw new IllegalArgumentException(
                            StringDecoder.appendAndBuild(new byte[]{}, new byte[]{}, builder));
                }
                putUnique(slots, bit, source);
                keys |= bit;
            }
            accepted.add(source);
        }
        this.sources = Collections.unmodifiableList(accepted);
        this.sourceByValue = Collections.unmodifiableMap(values);
        this.allKeys = keys;
    }

    public static void putUnique(LinkedHashMap<Long, Decoder> slots, long mask, Decoder source) {
        if (slots.put(mask, source) != null) {
            throw new IllegalArgumentException(
                    StringDecoder.decode(new byte[]{}, new byte[]{})
                            + Long.toHexString(mask));
        }
    }

    /**
     * Rejects zero, any value with more than one bit set, and any bit missing from idx.flags; mask
     * & (mask - 1) clears the lowest bit, so 0x6 gives 0x4 and fails, while 0x4 gives 0.
     */
    public static void requireSingleBit(OpcodeRegistry.MaskIndex idx, long mask) {
        if (mask == 0L
                || (mask & (mask - 1L)) != 0L
                || (idx.flags & mask) == 0L) {
            throw new IllegalArgumentException(
                    StringDecoder.decode(new byte[]{}, new byte[]{})
                            + Long.toHexString(mask));
        }
    }

    @Override
    public final void close() {
        synchronized (lock) {
            if (closed) {
                return;
            }
            closing = true;
            // cancel does nothing if it already ran; any reset failure it recorded becomes the
            // primary failure of close.
            cancel();
            Throwable closeFailure = firstError;
            writeLock.lock();
            try {
                // Set before the sources are closed, so even a close that throws leaves the index
                // closed, and a later call returns at once.
                closed = true;
                for (int i = sources.size() - 1; i >= 0; i--) {
                    try {
                        sources.get(i).close();
                    } catch (RuntimeException | Error closeError) {
                        if (closeFailure == null) {
                            closeFailure = closeError;
                        } else if (closeFailure != closeError) {
                            closeFailure.addSuppressed(closeError);
                        }
                    }
                }
            } finally {
                writeLock.unlock();
            }
            if (closeFailure instanceof RuntimeException) {
                throw (RuntimeException) closeFailure;
            }
            if (closeFailure instanceof Error) {
                throw (Error) closeFailure;
            }
        }
    }

    /**
     * Resets each source in reverse order at most once and never throws; failures stay in
     * firstError for close to report.
     */
    public final void cancel() {
        synchronized (lock) {
            if (cancelRequested) {
                return;
            }
            cancelRequested = true;
            for (int i = sources.size() - 1; i >= 0; i--) {
                try {
                    sources.get(i).reset();
                } catch (RuntimeException error) {
                    if (firstError == null) {
                        firstError = error;
                    } else if (firstError != error) {
                        firstError.addSuppressed(error);
                    }
                } catch (Error error) {
                    if (firstError == null) {
                        firstError = error;
                    } else if (firstError != error) {
                        firstError.addSuppressed(error);
                    }
                }
            }
        }
    }

}
