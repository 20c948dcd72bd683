/*
 * Gathers unrelated helpers with one multi-role object: static helpers map network and index
 * codes, build drawables and strings, check parameters and show toasts, while instances implement
 * several callback interfaces. The final type field, set in the constructor, picks the branch
 * taken in parse, map and writeTo, so one class acts as a JSON response parser, a mapper and a
 * payload writer. createQrCode keeps its last result in QrCache's static fields and returns it
 * again for an identical request. The two file readers cap how many bytes they accept and throw
 * rather than return truncated data.
 */
package app.core;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.os.ParcelFileDescriptor;
import android.system.ErrnoException;
import android.widget.Toast;

import androidx.recyclerview.widget.RecyclerView;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.EncodeHintType;
import com.google.zxing.WriterException;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;
import com.google.zxing.qrcode.decoder.ErrorCorrectionLevel;
import com.tencent.mm.opensdk.utils.Log;

import java.io.File;
import java.io.FileDescriptor;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.EnumMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Objects;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import kotlin.text.StringsKt;

/**
 * Each instance dispatches on type inside the interface methods; protect, createQrCode and the
 * file readers ignore type entirely.
 */
public final class AppUtils3 implements QrCache.Callback,
                                        PageFetcher.Callback,
                                        NetworkMonitor.SocketProtector,
                                        SupportTicketClient.ResponseParser,
                                        TransactionalDirectory.FileOps,
                                        FileIo.FileReader,
                                        Payload.Writable,
                                        Mapper2 {

    /**
     * Behaviour selector read by parse (8), map (24) and writeTo (21); any other value takes each
     * method's fallback branch.
     */
    public final int type;

    public AppUtils3(int n) {
        this.type = n;
    }

    /**
     * Maps a network type code to a label; codes 1 and 10 to 16 except 15 have named results,
     * several other codes return an empty literal, and any code outside 1 to 16 reaches throw
     * null.
     */
    public static String networkTypeName(int n) {
        switch (n) {
            case 10: {
                return "LTE";
            }
            case 11: {
                return "IDEN";
            }
            case 15: {
                return "";
            }
            case 16: {
                return "none";
            }
            case 14: {
                return "HSPAP";
            }
            case 13: {
                return "HSPA";
            }
            case 12: {
                return "HSUPA";
            }
            case 8:
            case 9: {
                return "";
            }
            case 2: {
                return "";
            }
            case 3: {
                return "";
            }
            case 4: {
                return "";
            }
            case 5:
            case 6:
            case 7: {
                return "";
            }
            case 1: {
                return "WIFI";
            }
        }
        // Reached only for codes without a case, such as 0 or 17; throwing null raises a
        // NullPointerException.
        throw null;
    }

    /**
     * Returns 1 or 2 unchanged and rejects every other value with a NullPointerException via throw
     * null.
     */
    public static int normalizeIndex(int n) {
        switch (n) {
            case 2: {
                return 2;
            }
            case 1: {
                return 1;
            }
        }
        throw null;
    }

    /**
     * Builds a fresh GradientDrawable filled with the given ARGB color; each call returns a new
     * instance.
     */
    public static GradientDrawable createColorDrawable(int n) {
        GradientDrawable gradientDrawable = new GradientDrawable();
        gradientDrawable.setColor(n);
        return gradientDrawable;
    }

    /**
     * Appends a description of the view, its adapter, layout manager and context to the caller's
     * builder and returns the whole builder text, including whatever it already held.
     */
    public static String appendViewText(RecyclerView recyclerView, StringBuilder stringBuilder) {
        stringBuilder.append(" " + recyclerView + ", adapter:" + recyclerView.getAdapter() + ", layout:" + recyclerView.getLayoutManager() + ", context:" + recyclerView.getContext());
        return stringBuilder.toString();
    }

    public static String concat(String first, String second) {
        return new StringBuilder(first).append(second).toString();
    }

    public static StringBuilder newStringBuilder(String text) {
        return new StringBuilder().append(text);
    }

    /**
     * Builds an unmodifiable set from exactly three values; a null value raises
     * NullPointerException and a repeat raises IllegalArgumentException, so (a, b, a) fails when
     * the third value is added.
     */
    public static Set toUniqueSet(String first, String second, String third) {
        Object[] elements = new Object[]{first, second, third};
        HashSet set = new HashSet<>(3);
        for (int i = 0; i < 3; i++) {
            Object element = elements[i];
            Objects.requireNonNull(element);
            if (!set.add(element)) {
                throw new IllegalArgumentException("duplicate element: " + element);
            }
        }
        return Collections.unmodifiableSet(set);
    }

    /**
     * Throws only when n is 0, reporting the parameter name together with the method that called
     * into Checks, found by scanning the current thread's stack.
     */
    public static void checkParamNotNull(int n, String paramName) {
        if (n == 0) {
            StackTraceElement[] stackTrace = Thread.currentThread().getStackTrace();
            String checksName = Checks.class.getName();
            // Skip to the first frame that follows the Checks frames
            int index;
            // The first loop needs at least one Checks frame on the stack to stop; frames are
            // scanned from the top, so the earliest run of Checks frames is the one skipped.
            for (index = 0; !stackTrace[index].getClassName().equals(checksName); index++) {}
            for (; stackTrace[index].getClassName().equals(checksName); index++) {}
            StackTraceElement caller = stackTrace[index];
            String message = "Parameter specified as non-null is null: method " + caller.getClassName() + "."
                    + caller.getMethodName() + ", parameter " + paramName;
            NullPointerException exception = new NullPointerException(message);
            Checks.sanitizeStackTrace(exception, Checks.class.getName());
            throw exception;
        }
    }

    /**
     * Mutates the caller's builder by appending the exception message, then logs the combined text
     * at error level under tag.
     */
    public static void logException(Exception exception, StringBuilder stringBuilder, String tag) {
        stringBuilder.append(exception.getMessage());
        String message = stringBuilder.toString();
        Log.e(tag, message);
    }

    /**
     * The toast text comes from StringDecoder.parseIo(data, key) and is shown on the activity with
     * duration n.
     */
    public static void showToast(byte[] data, byte[] key, MainActivity mainActivity, int n) {
        Toast.makeText(mainActivity, StringDecoder.parseIo(data, key), n).show();
    }

    @Override
    public void protect(FileDescriptor fileDescriptor) throws IOException {
        // The check runs on a duplicate descriptor, so closing the duplicate in finally leaves the
        // caller's descriptor open.
        ParcelFileDescriptor parcelFileDescriptor = ParcelFileDescriptor.dup(fileDescriptor);
        try {
            int result = NativeLib.checkFdResult(parcelFileDescriptor.getFd());
            // A nonzero result is treated as a negated errno: a result of -13 becomes
            // ErrnoException errno 13, wrapped in an IOException.
            if (result != 0) {
                throw new IOException(StringDecoder.parseIo(new byte[0], new byte[0]), new ErrnoException(StringDecoder.parseIo(new byte[0], new byte[0]), -result));
            }
        }
        finally {
            try {
                // Close failures are swallowed so they never replace the exception thrown by the
                // check.
                parcelFileDescriptor.close();
            }
            catch (IOException ignored) {}
        }
    }

    @Override
    public Object parse(String response) throws IOException {
        // Type 8 yields one FeedParser item or null; every other type yields an unmodifiable list
        // of ApiJson.Pair, and any JSONException surfaces as IOException.
        switch (this.type) {
            case 8:
                JSONObject root = FeedParser.parseResponse(response);
                try {
                    // A JSON null under the key maps to a Java null instead of an item, since
                    // getJSONObject throws JSONException when the value is not an object.
                    return root.get(StringDecoder.parseIo(new byte[0], new byte[0])) == JSONObject.NULL
                            ? null
                            : FeedParser.parseItem(root.getJSONObject(StringDecoder.parseIo(new byte[0], new byte[0])));
                }
                catch (JSONException jsonException) {
                    String message = StringDecoder.parseIo(new byte[0], new byte[0]);
                    throw new IOException(message);
                }
        }
        // Reached for every type except 8, as case 8 always returns or throws.
        JSONObject json = ApiJson.parseResponse(response);
        try {
            String second;
            JSONArray items = json.getJSONArray(StringDecoder.parseIo(new byte[0], new byte[0]));
            ArrayList arrayList = new ArrayList(items.length());
            for (int i = 0; i < items.length(); ++i) {
                JSONObject item = items.getJSONObject(i);
                // The numeric field must lie in 1 to Long.MAX_VALUE; its parsed value is not
                // stored, so this line only validates each item.
                ApiJson.parseLongInRange(item.get(StringDecoder.parseIo(new byte[0], new byte[0])), 1L, Long.MAX_VALUE);
                String first = ApiJson.requireString(item.get(StringDecoder.parseIo(new byte[0], new byte[0])));
                second = ApiJson.requireString(item.get(StringDecoder.parseIo(new byte[0], new byte[0])));
                arrayList.add(new ApiJson.Pair(first, second));
            }
            // Capacity was presized to the array length; callers receive a list they cannot
            // modify.
            return Collections.unmodifiableList(arrayList);
        }
        catch (JSONException jsonException) {
            String message = StringDecoder.parseIo(new byte[0], new byte[0]);
            throw new IOException(message);
        }
    }

    /**
     * Renders input as a black and white QR bitmap of about size by size pixels, reusing the
     * cached bitmap when both size and input match the previous successful call.
     */
    public Bitmap createQrCode(int size, String input) {
        Bitmap bitmap;
        // Reuse the last generated bitmap for the same size and content
        if (QrCache.lastBitmap != null && size == QrCache.lastSize && input.equals(QrCache.lastInput)) {
            bitmap = QrCache.lastBitmap;
        } else {
            // Inputs must be non-blank and at most 256 characters, and size must lie in 128 to
            // 2048 pixels; anything else raises IllegalArgumentException, as does an encoding
            // failure below.
            if (input == null || input.trim().isEmpty() || input.length() > 256 || size < 128 || size > 2048) {
                throw new IllegalArgumentException(StringDecoder.parseIo(new byte[0], new byte[0]));
            }
            EnumMap<EncodeHintType, Object> hints = new EnumMap<>(EncodeHintType.class);
            hints.put(EncodeHintType.CHARACTER_SET, StringDecoder.parseIo(new byte[0], new byte[0]));
            // Error correction level M and a four-module quiet zone are fixed; the character set
            // comes from StringDecoder.parseIo.
            hints.put(EncodeHintType.ERROR_CORRECTION, ErrorCorrectionLevel.M);
            hints.put(EncodeHintType.MARGIN, Integer.valueOf(4));

            BitMatrix matrix;
            try {
                matrix = new QRCodeWriter().encode(input, BarcodeFormat.QR_CODE, size, size, hints);
            } catch (WriterException e) {
                throw new IllegalArgumentException(StringDecoder.parseIo(new byte[0], new byte[0]), e);
            }
            // Dimensions are read from the matrix because the ZXing writer may return a matrix
            // larger than the requested size.
            int width = matrix.getWidth();
            int height = matrix.getHeight();
            int[] pixels = new int[width * height];
            for (int y = 0; y < height; y++) {
                // Pixels are stored row-major: with width 200, module (x 5, y 2) lands at index 2
                // * 200 + 5 = 405.
                int offset = y * width;
                for (int x = 0; x < width; x++) {
                    pixels[offset + x] = matrix.get(x, y) ? Color.BLACK : Color.WHITE;
                }
            }
            bitmap = Bitmap.createBitmap(pixels, width, height, Bitmap.Config.ARGB_8888);
            // The cache is updated only after a successful render, so a failed call leaves the
            // previous entry in place.
            QrCache.lastInput = input;
            QrCache.lastSize = size;
            QrCache.lastBitmap = bitmap;
        }
        return bitmap;
    }

    @Override
    public Object map(Object object) {
        // The default branch turns a Map.Entry with String key and value into key=value, so key a
        // and value 1 give a=1; type 24 returns a Boolean that is true when the string holds any
        // non-whitespace character.
        switch (this.type) {
            default:
                Map.Entry entry = (Map.Entry) object;
                Checks.checkNotNull("", entry);
                return (String) entry.getKey() + "=" + (String) entry.getValue();
            case 24:
                String text = (String) object;
                Checks.checkNotNull("", text);
                return !StringsKt.isBlank(text);
        }
    }

    @Override
    public void writeTo(Payload.Sink sink, Payload payload) {
        // Type 21 passes the payload to sink.write; every other type ignores the payload and calls
        // sink.finish.
        switch (this.type) {
            case 21:
                sink.write(payload);
                return;
        }
        sink.finish();
    }

    /**
     * Reads the whole file at the path given by StringDecoder.parseIo as US-ASCII text, in
     * 2048-byte chunks, up to 8192 bytes.
     */
    public String readAsciiFile() throws IOException {
        byte[] buffer = new byte[2048];
        java.io.ByteArrayOutputStream baos = new java.io.ByteArrayOutputStream();
        try (java.io.FileInputStream fis = new java.io.FileInputStream(StringDecoder.parseIo(new byte[0], new byte[0]))) {
            int read;
            while ((read = fis.read(buffer)) != -1) {
                // The limit is checked before writing, so exactly 8192 bytes, such as four full
                // chunks, are accepted while any further byte raises IOException.
                if (baos.size() + read > 8192) {
                    throw new IOException(StringDecoder.parseIo(new byte[0], new byte[0]));
                }
                baos.write(buffer, 0, read);
            }
        }
        // Bytes outside the ASCII range become replacement characters when decoded with US_ASCII.
        return new String(baos.toByteArray(), java.nio.charset.StandardCharsets.US_ASCII);
    }

    /**
     * Returns the full contents of a regular, non-symlink file whose size lies in 1 to max bytes;
     * bad arguments raise IllegalArgumentException and every other rejection raises IOException
     * with the file name appended.
     */
    public byte[] readFileBytes(File file, long max) throws IOException {
        if (file == null || max <= 0 || max > Integer.MAX_VALUE) {
            throw new IllegalArgumentException(StringDecoder.parseIo(new byte[0], new byte[0]));
        }

        java.nio.file.LinkOption nofollow = java.nio.file.LinkOption.NOFOLLOW_LINKS;

        // Both checks refuse a symbolic link without following it; opening with NOFOLLOW_LINKS
        // below makes the open itself refuse a link at the final path element as well.
        if (!java.nio.file.Files.isRegularFile(file.toPath(), nofollow)
                || java.nio.file.Files.isSymbolicLink(file.toPath())) {
            throw new IOException(StringDecoder.parseIo(new byte[0], new byte[0]) + file.getName());
        }

        java.util.Set<java.nio.file.OpenOption> options = new java.util.HashSet<>();
        options.add(java.nio.file.StandardOpenOption.READ);
        options.add(nofollow);

        try (java.nio.channels.SeekableByteChannel ch =
                     java.nio.file.Files.newByteChannel(file.toPath(), options)) {

            long size = ch.size();
            // An empty file or one larger than max is rejected before any read; since max is at
            // most Integer.MAX_VALUE, the int cast of size below cannot overflow.
            if (size <= 0 || size > max) {
                throw new IOException(StringDecoder.parseIo(new byte[0], new byte[0]) + file.getName());
            }

            java.io.ByteArrayOutputStream baos = new java.io.ByteArrayOutputStream((int) size);
            java.nio.ByteBuffer buffer = java.nio.ByteBuffer.allocate(8192);

            long totalRead = 0;

            int read;
            while ((read = ch.read(buffer)) >= 0) {
                if (read == 0) {
                    continue;
                }

                // The running total is checked again so content that grew after ch.size() was read
                // still fails: with max 100 and a file grown to 120, the read that passes 100
                // throws.
                totalRead += read;
                if (totalRead > max) {
                    throw new IOException(StringDecoder.parseIo(new byte[0], new byte[0]) + file.getName());
                }

                baos.write(buffer.array(), 0, read);
                // Clearing resets the position to 0, which keeps offset 0 of buffer.array()
                // aligned with the next read.
                buffer.clear();
            }

            // Catches a file that reported a positive size yet yielded no bytes.
            if (totalRead == 0) {
                throw new IOException(StringDecoder.parseIo(new byte[0], new byte[0]) + file.getName());
            }

            return baos.toByteArray();
        }
    }
}
