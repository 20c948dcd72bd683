package app.core;

import android.os.SystemClock;

import java.util.Date;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.TimeUnit;
import java.util.function.LongSupplier;

import okhttp3.OkHttpClient;
import okhttp3.Response;

/*
 * The server's clock as seen from here: an offset to elapsed realtime, learned from the Date
 * header of one request to the origin, and corrected from a server time the intake sends back.
 */
public final class ServerClock {
    public static final ConcurrentHashMap<String, ServerClock> clocks = new ConcurrentHashMap<>();

    public final LongSupplier source = SystemClock::elapsedRealtime;
    public boolean synced;
    public long offset;

    public static ServerClock forOrigin(String origin) {
        return clocks.computeIfAbsent(origin, key -> {
            ServerClock clock = new ServerClock();
            Thread thread = new Thread(() -> clock.fetch(key));
            thread.setDaemon(true);
            thread.start();
            return clock;
        });
    }

    public final void fetch(String origin) {
        OkHttpClient client = new OkHttpClient.Builder().callTimeout(15, TimeUnit.SECONDS).build();
        long sent = source.getAsLong();
        try (Response response = client.newCall(new okhttp3.Request.Builder().url(origin).head().build())
                .execute()) {
            Date date = response.headers().getDate("Date");
            if (date != null) {
                sync(date.getTime(), sent, source.getAsLong());
            }
        } catch (Exception ignored) {
        }
    }

    public final synchronized long now() {
        return source.getAsLong() + offset;
    }

    // server: the server's time for a request sent and answered at the given elapsed times.
    public final synchronized boolean sync(long server, long sent, long received) {
        if (server <= 0 || received < sent) {
            return false;
        }
        offset = server - (sent + received) / 2;
        synced = true;
        return true;
    }
}
