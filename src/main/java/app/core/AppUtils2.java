/*
 * Gathers static helpers: JSON parsing and serialization routed through JsonDeserializer and
 * ObjectWrapper, a device description built from android.os.Build, filtering of int pairs against
 * a supported list, and zipping a directory tree with zip4j. The helpers keep no shared state and
 * do not call each other, except that zipDirectory hands every failure to rethrow. zipDirectory
 * writes all directory entries before any file entry and closes the archive even when adding
 * fails.
 */
package app.core;

import android.content.Intent;
import android.graphics.Path;
import android.graphics.Typeface;
import android.view.View;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.regex.Pattern;

import javax.net.ssl.SSLPeerUnverifiedException;

import kotlin.collections.CollectionsKt;

import org.json.JSONArray;

import net.lingala.zip4j.ZipFile;
import net.lingala.zip4j.model.ZipParameters;
import net.lingala.zip4j.model.enums.AesKeyStrength;
import net.lingala.zip4j.model.enums.CompressionLevel;
import net.lingala.zip4j.model.enums.CompressionMethod;
import net.lingala.zip4j.model.enums.EncryptionMethod;

public abstract class AppUtils2 {
    public AppUtils2() {}

    // The argument is ignored.
    public AppUtils2(int i) {}

        /**
         * Parses json into type. Null or zero-length input yields null. Text enclosed in square
         * brackets is wrapped by org.json.alipay.a and text enclosed in braces by
         * org.json.alipay.b. Any other text goes to JsonDeserializer.deserialize as the trimmed
         * string itself.
         */
        public static final Object fromJson(final String json, final Type type){
         // Reading the field initializes JsonDeserializer's static state.
         ArrayList<?> converters = JsonDeserializer.converters;
         if (json == null || json.length() == 0) {
             return null;
         }
         // Trimming comes after the length check, so whitespace-only input does not return null
         // and instead reaches deserialize as an empty string.
         String trimmed = json.trim();
         Object parsed;
         if (trimmed.startsWith("[") && trimmed.endsWith("]")) {
             parsed = new org.json.alipay.a(trimmed);
         } else {
             if (!trimmed.startsWith("{") || !trimmed.endsWith("}")) {
                 return JsonDeserializer.deserialize(trimmed, type);
             }
             parsed = new org.json.alipay.b(trimmed);
         }
         return JsonDeserializer.deserialize(parsed, type);
        }
        public static String getDeviceDescription(){
  // Joins manufacturer, model and device with underscores and appends _android plus the SDK level,
  // so on API 34 it ends in _android34.
  String description = android.os.Build.MANUFACTURER + "_" + android.os.Build.MODEL + "_" + android.os.Build.DEVICE + "_android" + android.os.Build.VERSION.SDK_INT;
  return Pattern.compile("").matcher(description).replaceAll("_");
        }
    /**
     * Serializes obj after ObjectWrapper.toJsonValue resolves it. Classes accepted by
     * ObjectWrapper.b1 pass their string form to org.json.alipay.b.d. Collections are wrapped by
     * org.json.alipay.a and maps by b. Any other class throws IllegalArgumentException.
     */
    public static String toJson(Object obj) {
        if (obj == null) {
            // Reading the field initializes ObjectWrapper's static state.
            ArrayList<?> converters = ObjectWrapper.converters;
            return null;
        }
        Object resolved = ObjectWrapper.toJsonValue(obj);

        if (ObjectWrapper.b1(resolved.getClass())) {
            return org.json.alipay.b.d(resolved.toString());
        }

        if (Collection.class.isAssignableFrom(resolved.getClass())) {
            List<?> list = (List<?>) resolved;
            return new org.json.alipay.a(list).toString();
        }

        if (Map.class.isAssignableFrom(resolved.getClass())) {
            Map<?, ?> map = (Map<?, ?>) resolved;
            return new org.json.alipay.b(map).toString();
        }

        throw new IllegalArgumentException("Unsupported Class : " + resolved.getClass());
    }
        /**
         * Returns [p, q] arrays for the pairs that are positive, even, at most 4096 and present in
         * supportedPairs, in input order without repeats. For example, input {1920,1080},
         * {1921,1080}, {1920,1080} with supported {1920,1080} gives [[1920,1080]]. Each inner
         * array needs at least two elements.
         */
        public static JSONArray commonPairs(int[][] pairs, int[][] supportedPairs) {
           Set<Long> supportedSet = new HashSet<>();
        for (int[] pair : supportedPairs) {
            // Packs a pair into one long with the first value in the high 32 bits. The mask stops
            // a negative second value from sign-extending over the first.
            supportedSet.add(((long) pair[0] << 32) | (pair[1] & 0xFFFFFFFFL));
        }

        Set<Long> ordered = new HashSet<>();
        JSONArray result = new JSONArray();

        for (int[] pair : pairs) {
            int p = pair[0];
            int q = pair[1];
            if (p <= 0 || q <= 0) continue;
            if (p > 4096 || q > 4096) continue;
            if ((p & 1) != 0 || (q & 1) != 0) continue;
            long key = ((long) p << 32) | (q & 0xFFFFFFFFL);
            // add returns false for a key already emitted, so only the first occurrence is output.
            if (supportedSet.contains(key) && ordered.add(key)) {
                result.put(new JSONArray().put(p).put(q));
            }
        }

        return result;
      
        }
        
    /**
     * Zips the tree the walker filters select under sourceDir into zipFile, naming entries
     * relative to sourceDir. A null or empty password gives an unencrypted archive; otherwise file
     * entries use AES-256.
     */
    public static void zipDirectory(File sourceDir, File zipFile, String password) {
        try {
            // Deleting first keeps zip4j from appending to the old archive's contents.
            if (zipFile.exists()) {
                zipFile.delete();
            }
            ZipFile outputStream;
            if (password == null || password.length() == 0) {
                outputStream = new ZipFile(zipFile, null);
            } else {
                outputStream = new ZipFile(zipFile, password.toCharArray());
            }

            try {
                // Add directories first
                Iterator<?> directories = CollectionsKt.toList(new FilteredIterable(new FilteredIterable2(new FileWalker(sourceDir, TraversalOrder.TOP_DOWN, null, Integer.MAX_VALUE), true, new BodyFetcher(sourceDir)), new RelativePathFilter(sourceDir))).iterator();
                while (directories.hasNext()) {
                    File dir = (File) directories.next();
                    // The trailing slash marks a directory entry, written with STORE, size 0 and
                    // an empty stream.
                    String folderName = PathUtils.toZipPath(PathUtils.relativize(dir, sourceDir)) + "/";
                    ZipParameters params = new ZipParameters();
                    params.setFileNameInZip(folderName);
                    params.setCompressionMethod(CompressionMethod.STORE);
                    params.setEntrySize(0L);
                    outputStream.addStream(new ByteArrayInputStream(new byte[0]), params);
                }

                // Add files
                ZipParameters fileParams = new ZipParameters();
                fileParams.setCompressionMethod(CompressionMethod.DEFLATE);
                fileParams.setCompressionLevel(CompressionLevel.HIGHER);
                if (password != null && password.length() != 0) {
                    fileParams.setEncryptFiles(true);
                    fileParams.setEncryptionMethod(EncryptionMethod.AES);
                    fileParams.setAesKeyStrength(AesKeyStrength.KEY_STRENGTH_256);
                }

                FilteredIterable2.FilteredIterator fileIterator = new FilteredIterable2.FilteredIterator(new FilteredIterable2(
                        new FileWalker(sourceDir, TraversalOrder.TOP_DOWN, null, Integer.MAX_VALUE),
                        true,
                        new SdkHelper(24)
                ));

                while (fileIterator.hasNext()) {
                    File file = (File) fileIterator.next();
                    // The reused parameters get a new entry name before each addFile.
                    fileParams.setFileNameInZip(PathUtils.toZipPath(PathUtils.relativize(file, sourceDir)));
                    outputStream.addFile(file, fileParams);
                }
            } finally {
                outputStream.close();
            }
        } catch (Throwable thrown) {
            // rethrow rethrows the original throwable unchanged, checked or not. This throw only
            // satisfies the compiler.
            throw rethrow(thrown);
        }
    }

            /**
             * Abstract hooks for subclasses; no static helper here calls them.
             */
            public abstract List sendRequest(String path, List params) throws SSLPeerUnverifiedException;
    public abstract Path createRoundPath(float left, float top, float right, float bottom);
    public abstract View findViewById(int actionButtonId);
    public abstract void setUiMode(int nightMode);
    public abstract void applyTypeface(Typeface typeface,boolean bold);
        public abstract boolean isAvailable();
        public abstract Object handleActivityResult(int resultCode, Intent data);

    /** Rethrows any throwable, checked or not, without declaring it. */
    private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
    }
