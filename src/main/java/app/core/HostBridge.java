/*
 * Adapts one delegate object to many callback interfaces: each method casts `delegate` to the type
 * it needs and forwards to it, and `kind` picks the branch in the two methods that have more than
 * one case. A bridge built with the wrong delegate type for the method being called fails with
 * ClassCastException. Insets handling either pads the delegate view or applies padding and a
 * status bar background to the given view. Response extraction either reads a size-capped binary
 * body or parses a JSON batch of configs. Event reporting builds a hashed key/value payload, and
 * app-ops watching registers one listener for several operations.
 */
package app.core;

import android.app.AppOpsManager;
import android.graphics.drawable.ColorDrawable;
import android.view.View;

import com.alipay.sdk.app.H5PayActivity;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.Locale;
import java.util.UUID;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import okhttp3.ResponseBody;
import retrofit2.Response;

public final class HostBridge implements VersionLoader, WindowInsetsListener, Checker.Listener, SessionTracker.Sink, OpWatcher.Registrar,
        PageFetcher.ResponseMapper, PeriodicTask2.Callback, Reporter, ReportScreen.Host, CopyProgress.Listener, Cancellable {
    /**
     * Only onApplyWindowInsets (1 or other) and extract (5 or other) read this; the other methods
     * ignore it.
     */
    public final int kind;
    public final Object delegate;

    public HostBridge(int kind, Object delegate) {
        this.kind = kind;
        this.delegate = delegate;
    }

    @Override
    public app.core.ConfigParser.Version load(String url) throws IOException {
        // The delegate must be a Request here.
        return ((Request) delegate).fetchVersion(url);
    }

    @Override
    public InsetsCompat onApplyWindowInsets(View view, InsetsCompat insets) {
        Object delegate = this.delegate;
        switch (kind) {
            case 1:
                int id = H5PayActivity.q6;
                int top = insets.getTop(), bottom = insets.getBottom();
                ((View) delegate).setPadding(0, top, 0, bottom);
                // The insets are returned as given, unlike the other branch, which consumes them.
                return insets;
            default: {
                // Base padding plus the system insets; the status bar background is resized to the top inset.
                EdgeInsets systemInsets = insets.impl.getInsets(143);
                // In this branch the delegate holds the base padding to add the insets to.
                EdgeInsets base = (EdgeInsets) delegate;
                int left = base.left + systemInsets.left;
                int paddingTop = base.top + systemInsets.top;
                view.setPadding(left, paddingTop, base.right + systemInsets.right, base.bottom + systemInsets.bottom);
                ColorDrawable statusBackground = (ColorDrawable) view.getTag(com.renvivel.android.R.id.host_system_bars_status_background);
                if (statusBackground != null) {
                    statusBackground.setColor(SystemBarUtils.statusBarColor(view));
                    // Math.max keeps the height at zero or more, e.g. base top -10 with inset top
                    // 0 gives paddingTop -10 and a height of 0.
                    statusBackground.setBounds(0, 0, view.getWidth(), Math.max(0, paddingTop));
                }
                return InsetsCompat.CONSUMED;
            }
        }
    }

    @Override
    public Object logError(Object path, Object error) {
        String str = (String)path;
        Throwable err = (Throwable)error;
        // Both arguments are checked before the collector is touched.
        Checks.checkNotNull("path", str);
        Checks.checkNotNull("throwable", err);
        FileCollector directory = ((DeviceInfoCollector)delegate).writer;
        // Recording goes through the collector's writer; with no writer the method fails instead
        // of returning.
        if (directory != null) {
            directory.recordThrowable(str, err);
            return EmptyText.INSTANCE;
        }
        Checks.fail("writer");
        throw null;
    }

    @Override
    public void onProgress(CopyProgress progress) {
        ((TransferController)delegate).setProgress(progress);
    }

    @Override
    public Object extract(Response result) throws IOException {
        switch (kind) {
            case 5: {
                ResponseParser.AppConfig config = (ResponseParser.AppConfig) delegate;
                // This byte limit is applied twice: to the declared length and to the running
                // total while streaming.
                long limit = config.maxSize;
                ResponseBody body = PageFetcher.unwrap(result);
                byte[] imageData;
                try {
                    // With no content type the string is empty; otherwise type and subtype are
                    // joined by a decoded string.
                    String contentType = body.contentType() == null ? "" : body.contentType().type() + StringDecoder.decrypt(new byte[]{},
                            new byte[]{}) + body.contentType().subtype();
                    // For this one content type the body is handed to parseResponse, and if that
                    // returns, the call still fails with an IOException.
                    if (StringDecoder.decrypt(new byte[]{},
                            new byte[]{}).equals(contentType)) {
                        ResponseParser.parseResponse(body.string());
                        throw new IOException(StringDecoder.decrypt(new byte[]{},
                                new byte[]{}));
                    }
                    // Any content type equal to neither of the two accepted values is rejected
                    // before reading.
                    if (!StringDecoder.decrypt(new byte[]{},
                            new byte[]{}).equals(contentType)
                            && !StringDecoder.decrypt(new byte[]{},
                            new byte[]{}).equals(contentType)) {
                        throw new IOException(StringDecoder.decrypt(new byte[]{},
                                new byte[]{}));
                    }
                    // OkHttp reports -1 for an unknown length, which passes here and leaves the
                    // cap to the loop below.
                    if (body.contentLength() > limit) {
                        throw new IOException(StringDecoder.decrypt(new byte[]{},
                                new byte[]{}));
                    }
                    ByteArrayOutputStream out = new ByteArrayOutputStream();
                    byte[] buffer = new byte[8192];
                    InputStream input = body.byteStream();
                    try {
                        int written;
                        while ((written = input.read(buffer)) != -1) {
                            // The check runs before each write, e.g. limit 10000 with 8192 bytes
                            // held and a further 8192 read gives 16384 > 10000, so it throws
                            // without buffering past the limit.
                            if ((long) out.size() + written > limit) {
                                throw new IOException(StringDecoder.decrypt(new byte[]{},
                                        new byte[]{}));
                            }
                            out.write(buffer, 0, written);
                        }
                    } catch (Throwable th) {
                        // The stream is closed on failure and any close error is attached as
                        // suppressed, so the original failure is what propagates.
                        try {
                            input.close();
                        } catch (Throwable th2) {
                            th.addSuppressed(th2);
                        }
                        throw th;
                    }
                    input.close();
                    imageData = out.toByteArray();
                } catch (Throwable th) {
                    try {
                        // The body is closed on every failure path; on success it is closed at the
                        // end, after the bytes are copied.
                        body.close();
                    } catch (Throwable th2) {
                        th.addSuppressed(th2);
                    }
                    throw th;
                }
                body.close();
                return imageData;
            }
            default: {
                ResponseBody body = PageFetcher.unwrap(result);
                String raw;
                try {
                    // The whole body is read into a string and closed before any JSON work, so
                    // parsing errors never leave it open.
                    raw = body.string();
                } catch (Throwable th) {
                    try {
                        body.close();
                    } catch (Throwable ignored) {
                        th.addSuppressed(ignored);
                    }
                    throw th;
                }
                body.close();
                JSONObject data = ResponseParser.extractData(raw);
                try {
                    // The revision must be a long in the range 0 to Long.MAX_VALUE.
                    long revision = ResponseParser.requireLong(data,
                            StringDecoder.decrypt(new byte[]{},
                            new byte[]{}), 0L,
                            Long.MAX_VALUE);
                    JSONArray entries = data.getJSONArray(StringDecoder.decrypt(new byte[]{},
                            new byte[]{}));
                    // Batches over 1000 entries are rejected; exactly 1000 is accepted.
                    if (entries.length() > 1000) {
                        throw new IOException(StringDecoder.decrypt(new byte[]{},
                                new byte[]{}));
                    }
                    ArrayList<ResponseParser.AppConfig> list = new ArrayList<>(entries.length());
                    for (int i = 0; i < entries.length(); i++) {
                        Object entry = entries.get(i);
                        // A single entry that is not a JSON object fails the whole batch.
                        if (!(entry instanceof JSONObject)) {
                            throw new IOException(StringDecoder.decrypt(new byte[]{},
                                    new byte[]{}));
                        }
                        list.add(ResponseParser.parseConfig((JSONObject) entry));
                    }
                    return new ResponseParser.ConfigBatch(revision, list);
                } catch (JSONException | RuntimeException cause) {
                    Exception error = cause;
                    if (error instanceof IOException) {
                        throw (IOException) error;
                    }
                    throw new IOException(StringDecoder.decrypt(new byte[]{},
                            new byte[]{}), error);
                }
            }
        }
    }

    public void reportEvent(long start, long end, String eventType, String destination) {
        Analytics report = (Analytics) delegate;
        // Nothing is recorded when there is no current key.
        if (report.currentKey != null) {
            String eventName = StringDecoder.decrypt(new byte[]{},
                    new byte[]{});
            String currentKey = report.currentKey;
            String productKey = StringDecoder.decrypt(new byte[]{},
                    new byte[]{});
            String product = report.keyFor(report.currentKey);
            String traceIdKey = StringDecoder.decrypt(new byte[]{},
                    new byte[]{});
            // Each event gets a fresh random trace id.
            String traceId = UUID.randomUUID().toString();
            String sessionKey = StringDecoder.decrypt(new byte[]{},
                    new byte[]{});
            String destinationKey = StringDecoder.decrypt(new byte[]{},
                    new byte[]{});
            String hashKey = StringDecoder.decrypt(new byte[]{},
                    new byte[]{});
            // The digest covers only the event type plus a newline; the algorithm and per-byte
            // format come from decoded strings.
            String hashInput = eventType + "\n";
            // Alternating key/value pairs of the event payload.
            Object[] fields;
            String hash;
            try {
                MessageDigest digest = MessageDigest.getInstance(StringDecoder.decrypt(new byte[]{},
                        new byte[]{}));
                byte[] hashed = digest.digest(hashInput.getBytes(StandardCharsets.UTF_8));
                StringBuilder hex = new StringBuilder();
                for (byte b : hashed) {
                    // Masking with 0xFF makes each byte format as 0 to 255 rather than a negative
                    // value.
                    hex.append(String.format(Locale.ROOT, StringDecoder.decrypt(new byte[]{},
                            new byte[]{}), b & 0xFF));
                }
                // Twenty slots hold ten key/value pairs, the first five slots filled here and the
                // rest after the digest.
                fields = new Object[20];
                fields[0] = productKey;
                fields[1] = product;
                fields[2] = traceIdKey;
                fields[3] = traceId;
                fields[4] = sessionKey;
                hash = hex.toString();
            } catch (Exception e) {
                // A digest or format failure is turned into an unchecked AssertionError, so the
                // method declares no checked exception.
                throw new AssertionError(e);
            }
            String eventTypeKey = StringDecoder.decrypt(new byte[]{},
                    new byte[]{});
            String startKey = StringDecoder.decrypt(new byte[]{},
                    new byte[]{});
            String endKey = StringDecoder.decrypt(new byte[]{},
                    new byte[]{});
            String durationKey = StringDecoder.decrypt(new byte[]{},
                    new byte[]{});
            String flagKey = StringDecoder.decrypt(new byte[]{},
                    new byte[]{});
            fields[5] = report.sessionId;
            fields[6] = destinationKey;
            fields[7] = destination;
            fields[8] = hashKey;
            fields[9] = hash;
            fields[10] = eventTypeKey;
            fields[11] = eventType;
            fields[12] = startKey;
            fields[13] = Long.valueOf(start);
            fields[14] = endKey;
            fields[15] = Long.valueOf(end);
            fields[16] = durationKey;
            // Duration is end minus start in the same units as the arguments, e.g. start 1000 and
            // end 1450 give 450.
            fields[17] = Long.valueOf(end - start);
            fields[18] = flagKey;
            fields[19] = Boolean.TRUE;
            report.addEvent(eventName, currentKey, Analytics.jsonOf(fields));
        }
    }

    /**
     * Registers one listener for every op name under the same package and returns a watch holding
     * the manager and listener so it can be stopped later.
     */
    public AppOpsWatch watchAppOps(ArrayList ops, String packageName, TaskHandle registry) {
        AppOpsManager manager = (AppOpsManager) delegate;
        AppOpsListener listener = new AppOpsListener(registry);
        try {
            Iterator it = ops.iterator();
            while (it.hasNext()) {
                String op = (String) it.next();
                manager.startWatchingMode(op, packageName, listener);
            }
        } catch (RuntimeException e) {
            try {
                // If any registration throws, the listener is unregistered before the error is
                // rethrown, so no partial watch is left behind.
                manager.stopWatchingMode(listener);
            } catch (RuntimeException exception) {
                e.addSuppressed(exception);
            }
            throw e;
        }
        return new AppOpsWatch(manager, listener);
    }
}
