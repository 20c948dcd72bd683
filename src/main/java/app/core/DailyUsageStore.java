package app.core;

import android.content.SharedPreferences;

import java.time.LocalDate;
import java.util.function.LongSupplier;

/**
 * Stores the last recorded date and the accumulated task time in {@link SharedPreferences}.
 *
 * <p>All writes are synchronous ({@code commit()}).
 */
public final class DailyUsageStore {

    public final SharedPreferences prefs;
    public final LongSupplier clock;

    public boolean enabled;
    public long lastElapsedMillis;

    public DailyUsageStore(SharedPreferences prefs, ElapsedRealtimeSupplier clock) {
        this.prefs = prefs;
        this.clock = clock;
    }

    /**
     * Stores a date that is later than the recorded one; if a date was already recorded,
     * the accumulated task time is reset as well.
     */
    public final synchronized void recordDate(String isoDate) {
        if (isoDate == null) return;
        LocalDate today = LocalDate.parse(isoDate);
        String stored = prefs.getString(StringDecoder.decode(new byte[]{},
                new byte[]{}), null);
        if (stored != null && !today.isAfter(LocalDate.parse(stored))) {
            return;
        }
        flushElapsed();
        SharedPreferences.Editor edit = prefs.edit().putString(StringDecoder.decode(new byte[]{},
                new byte[]{}), isoDate);
        if (stored != null) {
            edit.putLong(StringDecoder.decode(new byte[]{},
                    new byte[]{}), 0L);
        }
        commitOrThrow(edit);
    }

    /** Adds the clock time passed since the previous flush to the stored total, saturating at {@link Long#MAX_VALUE}. */
    public final synchronized void flushElapsed() {
        if (!enabled) return;
        long now = clock.getAsLong();
        long delta = Math.max(0L, now - lastElapsedMillis);
        lastElapsedMillis = now;
        if (delta == 0L) return;
        long total = getStoredTotal();
        commitOrThrow(prefs.edit().putLong(StringDecoder.decode(new byte[]{},
                new byte[]{}),
                delta > Long.MAX_VALUE - total ? Long.MAX_VALUE : total + delta));
    }

    public final synchronized long getStoredTotal() {
        return Math.max(0L, prefs.getLong(StringDecoder.decode(new byte[]{},
                new byte[]{}), 0L));
    }

    public static void commitOrThrow(SharedPreferences.Editor editor) {
        if (!editor.commit()) {
            throw new IllegalStateException(StringDecoder.decode(new byte[]{},
                    new byte[]{}));
        }
    }
}
