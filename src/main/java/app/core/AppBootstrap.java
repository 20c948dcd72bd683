/*
 * Small static helpers for mode checks, layouts and string building, plus a single object that
 * implements many callback interfaces and behaves according to its `state` value. The JSON parser,
 * path mover, executor factory, network-monitor factory and sink writer each hand off to another
 * class. `map` chooses its conversion from `state`, which is fixed at construction.
 */
package app.core;

import android.content.Context;
import android.net.ConnectivityManager;
import android.os.Handler;
import android.os.Looper;
import android.widget.LinearLayout;

import java.io.File;
import java.io.IOException;
import java.nio.file.Path;
import java.util.Arrays;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.regex.Pattern;

import org.json.JSONException;
import org.json.JSONObject;

public final class AppBootstrap implements MiniAppLauncher.Marker, Authenticator.Parser, SnapshotStore.PathMover, CacheStore.Guard, FlingState.ScratchPool, CameraSession.Clock2, FrameQueue.Owner, ProcessExecutor.ExecutorFactory, InstanceLeaseCache.EngineFactory, SupportTicketClient.ResponseParser, DiskCache4.Listener, Sink.Target, CopyProgress.Listener, Mapper2 {
    /**
     * Selects the conversion `map` performs; it is final, so one instance always applies the same
     * conversion.
     */
    public final int state;

    public AppBootstrap(int i) {
        this.state = i;
    }

    // Only 1, 2 and 3 are accepted; any other value throws.
    public static int normalizeMode(int i) {
        int i2 = 1;
        if (i != 1) {
            i2 = 2;
            if (i != 2) {
                if (i != 3) {
                    // `throw null` raises a NullPointerException, so a bad mode surfaces as NPE
                    // rather than IllegalArgumentException.
                    throw null;
                }
                i2 = 3;
            }
        }
        return i2;
    }

    public static LinearLayout createGravityLayout(Context context, int gravity) {
        LinearLayout layout = new LinearLayout(context);
        layout.setGravity(gravity);
        return layout;
    }

    public static String appendInt(int i, String str) {
        return new StringBuilder(str).append(i).toString();
    }

    public static String appendLong(long l, String str) {
        return new StringBuilder(str).append(l).toString();
    }

    /**
     * Drops `firstCut` characters from the front and `lastCut` from the back, e.g. ("abcdef", 1,
     * 2) gives substring(2, 5) = "cde"; it throws if the cuts overlap.
     */
    public static String trimEnds(String str, int lastCut, int firstCut) {
        return str.substring(firstCut, str.length() - lastCut);
    }

    public static String concat2(String str, String s) {
        return str + s;
    }

    public static String concatThree(String str, String str2, String str3) {
        return new StringBuilder(str).append(str2).append(str3).toString();
    }

    public static String appendPair(StringBuilder builder, String str, String s) {
        builder.append(str);
        builder.append(s);
        return builder.toString();
    }

    public static String appendBytesAndInt(byte[] firstAddition, byte[] secondAddition, StringBuilder builder, int i) {
        // The two byte arrays are decoded into a text prefix before the int is appended; the
        // builder is modified in place and its full contents are returned.
        builder.append(StringDecoder.decode(firstAddition, secondAddition));
        builder.append(i);
        return builder.toString();
    }

    public static String appendBytesAndString(byte[] firstAddition, byte[] secondAddition, StringBuilder builder, String str) {
        builder.append(StringDecoder.decode(firstAddition, secondAddition));
        builder.append(str);
        return builder.toString();
    }

    @Override
    public NetworkMonitor create(Context context) {
        // Builds the monitor from the system ConnectivityManager and a Handler bound to the main
        // looper.
        return new NetworkMonitor(context.getSystemService(ConnectivityManager.class), new Handler(Looper.getMainLooper()), new AppUtils3(12));
    }

    @Override
    public Object parse(String str) throws IOException {
        // The response body is parsed first, then one nested object is extracted and turned into a
        // record.
        JSONObject json = ApiJson.parseResponse(str);
        try {
            return ApiJson.parseRecord(json.getJSONObject(StringDecoder.decode(new byte[]{}, new byte[]{})));
        } catch (JSONException e) {
            // A missing or mistyped key is rethrown as IOException, so callers deal with only the
            // interface's checked exception.
            throw new IOException(StringDecoder.decode(new byte[]{}, new byte[]{}));
        }
    }

    @Override
    public void move(Path nio2Path, Path nio2Path2) throws IOException {
        FileUtils.moveAtomic(nio2Path, nio2Path2);
    }

    @Override
    public void onProgress(CopyProgress copyProgress) {
    }

    @Override
    public Object map(Object obj) {
        switch (this.state) {
            case 26: {
                Map.Entry entry = (Map.Entry) obj;
                Checks.checkNotNull("", entry);
                // Case 26 renders a map entry as "key=value"; both key and value must be Strings,
                // or the cast throws.
                return (String) entry.getKey() + '=' + (String) entry.getValue();
            }
            case 27: {
                return AppUtils3.concat("library:", (String) obj);
            }
            case 28: {
                Object[] args = new Object[1];
                int byteValue = (Byte) obj;
                // Masking with 255 turns the signed byte into an unsigned 0..255 value, e.g.
                // (byte) -1 becomes 255.
                args[0] = byteValue & 255;
                return String.format(Locale.US, "", Arrays.copyOf(args, 1));
            }
            default: {
                Checks.checkNotNull("", (File) obj);
                // Any state other than 26–28 treats the input as a File, checks it is non-null and
                // returns TRUE.
                return Boolean.valueOf(true);
            }
        }
    }

    @Override
    public void writeTo(Sink.Writable writable, Sink sink) {
        writable.writeTo(sink);
    }

    public ExecutorService createExecutor() {
        // Fixed pool of two worker threads, created through ProcessExecutor's thread factory.
        return Executors.newFixedThreadPool(2, new ProcessExecutor.WorkerThreadFactory());
    }

    @Override
    public String get() {
        Pattern pattern = Authenticator.pattern;
        // Returns null for every call.
        return null;
    }
}
