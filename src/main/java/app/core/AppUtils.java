/*
 * A grab-bag of static helpers with no shared state between them: file path splitting, gzip
 * compression and decompression, binary search on sorted arrays, array copy and bounds helpers, a
 * run-length penalty over a QR byte grid, progression end alignment, and IPv4 address lookup.
 * findIpv4Address relies on readIpv4Address, calling it for the active network and then for each
 * known network until one yields an address. Instances also act as a device-id provider and as a
 * DNS lookup that rethrows UnknownHostException without declaring it. The static block builds the
 * shared empty arrays, the named task-state markers and two separate AppUtils instances.
 */
package app.core;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.animation.ValueAnimator;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.LinkAddress;
import android.net.LinkProperties;
import android.net.Network;
import android.net.NetworkCapabilities;
import android.net.Uri;
import android.os.Environment;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.net.Inet4Address;
import java.net.InetAddress;
import java.net.URI;
import java.net.URISyntaxException;
import java.net.UnknownHostException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.zip.GZIPInputStream;
import java.util.zip.GZIPOutputStream;

import com.google.zxing.qrcode.encoder.ByteMatrix;

import kotlin.ResultKt;
import kotlin.Unit;
import kotlin.collections.ArraysKt;
import kotlin.collections.CollectionsKt;
import kotlin.text.StringsKt;

public class AppUtils implements DeviceIdProvider {
   public static volatile boolean initialized;
   public static volatile String cachedValue;
   public static final int[] EMPTY_INTS;
   public static final Object[] EMPTY_OBJECTS;
   public static final AppUtils INSTANCE;
   /**
    * Five marker states, each a distinct instance built in the static block with the same code 3
    * and a different name.
    */
   public static final TaskState COMPLETING_ALREADY;
   public static final TaskState COMPLETING_WAITING_CHILDREN;
   public static final TaskState COMPLETING_RETRY;
   public static final TaskState TOO_LATE_TO_CANCEL;
   public static final TaskState SEALED;
   public static final SharedHelper helper;
   public static final AppUtils sharedInstance;

   /**
    * Splits a path into a root and its segments. With '/' as separator, "/usr/lib" gives root "/"
    * and segments [usr, lib], and "a/b" gives an empty root. With '\' as separator, "C:\dir" gives
    * root "C:\" because the first separator follows ':'.
    */
   public static final FilePathComponents splitPath(File file) {
      Preconditions.checkNotNullParameter("<this>", file);
      String path = file.getPath();
      Preconditions.checkNotNull(path);
      char separatorChar = File.separatorChar;
      int startIndex = StringsKt.indexOf(path, separatorChar, 0, false);
      int prefixLength;
      if (startIndex == 0) {
         // A leading double separator marks a UNC path: the root spans host and share.
         if (path.length() > 1 && path.charAt(1) == separatorChar) {
            // For "//host/share/x" the separator after the host is at 6 and the one after the
            // share at 12, so the root is the first 13 characters "//host/share/".
            startIndex = StringsKt.indexOf(path, separatorChar, 2, false);
            if (startIndex >= 0) {
               startIndex = StringsKt.indexOf(path, separatorChar, startIndex + 1, false);
               if (startIndex >= 0) {
                  prefixLength = startIndex + 1;
               } else {
                  // With no separator after the share name, the whole path is the root.
                  prefixLength = path.length();
               }
            } else {
               // "//host" has no separator after the host, so only a single separator becomes the
               // root.
               prefixLength = 1;
            }
         } else {
            prefixLength = 1;
         }
      } else if (startIndex > 0 && path.charAt(startIndex - 1) == ':') {
         prefixLength = startIndex + 1;
      } else if (startIndex == -1 && path.length() > 0 && MathUtils.charEquals(path.charAt(StringsKt.getLastIndex(path)), ':', false)) {
         prefixLength = path.length();
      } else {
         prefixLength = 0;
      }

      String root = path.substring(0, prefixLength);
      Preconditions.checkNotNullExpressionValue("substring(...)", root);
      String subPath = path.substring(prefixLength);
      Preconditions.checkNotNullExpressionValue("substring(...)", subPath);
      List segments;
      // The empty check avoids splitting "", which would yield one empty segment. split keeps
      // empty pieces, so "a//b" or a trailing separator produce empty segments.
      if (subPath.length() != 0) {
         Iterable<String> parts = StringsKt.split(subPath, new char[]{separatorChar}, false, 0);
         ArrayList files = new ArrayList<>(CollectionsKt.collectionSizeOrDefault(parts, 10));

         for (String part : parts) {
            files.add(new File(part));
         }

         segments = files;
      } else {
         segments = CollectionsKt.emptyList();
      }

      return new FilePathComponents(new File(root), segments);
   }

   /**
    * Gives "resultStatus={6001};memo={};result={}".
    */
   public static String defaultResult() {
      return formatResult("", 6001, "");
   }

   /**
    * Braces inside memo or result are not escaped, so a value containing "}" makes the output
    * ambiguous to parse.
    */
   public static String formatResult(String memo, int resultStatus, String result) {
      return "resultStatus={" + resultStatus + "};memo={" + memo + "};result={" + result + "}";
   }

   /**
    * Read-only media ("mounted_ro") counts as available. Any other state, or a null storage
    * directory, gives false.
    */
   public static boolean isExternalStorageAvailable() {
      String state = Environment.getExternalStorageState();
      return state != null && state.length() > 0 && (state.equals("mounted") || state.equals("mounted_ro")) && Environment.getExternalStorageDirectory() != null;
   }

   /**
    * Compresses the whole array in 4096-byte chunks. An empty input still yields a valid gzip
    * stream with header and trailer.
    */
   public static byte[] gzip(byte[] data) throws IOException {
      ByteArrayInputStream bais = null;
      ByteArrayOutputStream baos = null;
      GZIPOutputStream gzipOutput = null;

      try {
         bais = new ByteArrayInputStream(data);
         baos = new ByteArrayOutputStream();
         gzipOutput = new GZIPOutputStream(baos);

         int i;
         for(byte[] readBytes = new byte[4096]; (i = bais.read(readBytes)) != -1; gzipOutput.write(readBytes, 0, i)) {
         }

         gzipOutput.flush();
         // finish() writes the gzip trailer. Without it, toByteArray would return a truncated
         // stream that gunzip rejects.
         gzipOutput.finish();
         return baos.toByteArray();
      } finally {
         if (bais != null) {
            try {
               bais.close();
            } catch (Exception ignored) {
            }
         }

         if (baos != null) {
            try {
               baos.close();
            } catch (Exception ignored) {
            }
         }

         if (gzipOutput != null) {
            try {
               gzipOutput.close();
            } catch (Exception ignored) {
            }
         }
      }
   }

   /**
    * The variant string is matched first by hashCode and then confirmed with equals, which maps it
    * to index 0, 1 or 2, or to -1 when nothing matches. Index 0 accepts either of two level
    * strings, indexes 1 and 2 accept one each, and an unknown variant always denies. A null level
    * compares unequal, so it gives false.
    */
   public static boolean checkFlag(String level) {
      String variant = StringDecoder.decode(new byte[]{}, new byte[]{});
      int variantIndex;
      switch (variant.hashCode()) {
         case -1226591657:
            if (variant.equals(StringDecoder.decode(new byte[]{}, new byte[]{}))) {
               variantIndex = 1;
            } else {
               variantIndex = -1;
            }
            break;
         case -1073910849:
            if (variant.equals(StringDecoder.decode(new byte[]{}, new byte[]{}))) {
               variantIndex = 2;
            } else {
               variantIndex = -1;
            }
            break;
         case 1753018553:
            if (variant.equals(StringDecoder.decode(new byte[]{}, new byte[]{}))) {
               variantIndex = 0;
            } else {
               variantIndex = -1;
            }
            break;
         default:
            variantIndex = -1;
      }

      boolean allowed;
      switch (variantIndex) {
         case 0:
            allowed = StringDecoder.decode(new byte[]{}, new byte[]{}).equals(level)
                  || StringDecoder.decode(new byte[]{}, new byte[]{}).equals(level);
            break;
         case 1:
            allowed = StringDecoder.decode(new byte[]{}, new byte[]{}).equals(level);
            break;
         case 2:
            allowed = StringDecoder.decode(new byte[]{}, new byte[]{}).equals(level);
            break;
         default:
            allowed = false;
      }

      return allowed;
   }

   /**
    * Scans each row (horizontal) or each column, counting runs of equal cells. Every run of 5 or
    * more adds length − 2, so a run of 5 adds 3 and a run of 7 adds 5. Runs never carry across
    * lines because the counter resets for each line.
    */
   public static int computeRunPenalty(ByteMatrix byteGrid, boolean isHorizontal) {
      int iLimit = isHorizontal ? byteGrid.getHeight() : byteGrid.getWidth();
      int jLimit = isHorizontal ? byteGrid.getWidth() : byteGrid.getHeight();
      int penalty = 0;

      for(int i = 0; i < iLimit; ++i) {
         int runLength = 0;
         // Starting at -1 makes the first cell of each line open a new run.
         byte previousBit = -1;

         for(int j = 0; j < jLimit; ++j) {
            byte bit = isHorizontal ? byteGrid.getArray()[i][j] : byteGrid.getArray()[j][i];
            if (bit == previousBit) {
               ++runLength;
            } else {
               if (runLength >= 5) {
                  penalty += runLength - 2;
               }

               runLength = 1;
               previousBit = bit;
            }
         }

         // A run that reaches the end of the line is scored here, because inside the loop a run is
         // only scored when the value changes.
         if (runLength >= 5) {
            penalty += runLength - 2;
         }
      }

      return penalty;
   }

   /**
    * Compares byteCount bytes starting at each offset. With byteCount 0 the result is true.
    * Nothing checks the ranges, so an offset past the end throws ArrayIndexOutOfBoundsException.
    */
   public static final boolean regionMatches(int thisOffset, int otherOffset, int byteCount, byte[] bytes, byte[] other) {
      Preconditions.checkNotNullParameter("", bytes);
      Preconditions.checkNotNullParameter("", other);

      for(int index = 0; index < byteCount; ++index) {
         if (bytes[index + thisOffset] != other[index + otherOffset]) {
            return false;
         }
      }

      return true;
   }

   /**
    * Arrays.asList returns a fixed-size list backed by the array: writes go through to it, and add
    * or remove throw.
    */
   public static List asList(Object[] array) {
      Preconditions.checkNotNullParameter("<this>", array);
      List list = Arrays.asList(array);
      Preconditions.checkNotNullExpressionValue("asList(...)", list);
      return list;
   }

   /**
    * Returns only the text between the first and second '=', with every double quote removed.
    * "k=\"v\"" gives v and "k=a=b" gives a. "k=" and lines without '=' give null, because split
    * drops trailing empty pieces.
    */
   public static String parseValue(String line) {
      String validValue = null;
      String[] array = line.split("=");
      if (array.length > 1) {
         validValue = array[1];
         if (validValue.contains("\"")) {
            validValue = validValue.replaceAll("\"", "");
         }
      }

      return validValue;
   }

   /**
    * Inflates the data in 4096-byte reads. The GZIPInputStream constructor reads the header, so
    * input that is not gzip throws IOException before any bytes are read.
    */
   public static byte[] gunzip(byte[] data) throws IOException {
      ByteArrayInputStream bais = null;
      ByteArrayOutputStream baos = null;
      GZIPInputStream gzip = null;

      try {
         bais = new ByteArrayInputStream(data);
         gzip = new GZIPInputStream(bais);
         byte[] buf = new byte[4096];

         int num;
         for(baos = new ByteArrayOutputStream(); (num = gzip.read(buf, 0, buf.length)) != -1; baos.write(buf, 0, num)) {
         }

         baos.flush();
         return baos.toByteArray();
      } finally {
         if (baos != null) {
            try {
               baos.close();
            } catch (Exception ignored) {
            }
         }

         if (gzip != null) {
            try {
               gzip.close();
            } catch (Exception ignored) {
            }
         }

         if (bais != null) {
            try {
               bais.close();
            } catch (Exception ignored) {
            }
         }
      }
   }

   /**
    * Searches the first size elements, which must be sorted ascending. A hit returns its index; a
    * miss returns ~insertionPoint, which is negative. For [1,3,5] and value 4: mid 1 (3<4) sets
    * low 2, mid 2 (5>4) sets high 1, and the result is ~2 = -3. With duplicates, any matching
    * index may be returned.
    */
   public static int binarySearch(int size, int value, int[] array) {
      int high = size - 1;
      int low = 0;

      while(low <= high) {
         // This parses as (low + high) >>> 1; the unsigned shift keeps mid correct even if the sum
         // overflows int.
         int mid = low + high >>> 1;
         int midVal = array[mid];
         if (midVal < value) {
            low = mid + 1;
         } else {
            if (midVal <= value) {
               return mid;
            }

            high = mid - 1;
         }
      }

      return ~low;
   }

   /**
    * Returns "" for a null network, missing capabilities or link properties, non-Wi-Fi or VPN
    * transports, or when no address qualifies. Otherwise it returns the first IPv4 address, in
    * link order, that is not loopback, wildcard or link-local.
    */
   public static String readIpv4Address(ConnectivityManager connectivityManager, Network network) {
      if (network == null) {
         return "";
      } else {
         NetworkCapabilities capabilities = connectivityManager.getNetworkCapabilities(network);
         // Wi-Fi transport that is not a VPN.
         if (capabilities != null && capabilities.hasTransport(NetworkCapabilities.TRANSPORT_WIFI) && !capabilities.hasTransport(NetworkCapabilities.TRANSPORT_VPN)) {
            LinkProperties linkProperties = connectivityManager.getLinkProperties(network);
            if (linkProperties == null) {
               return "";
            }

            for (LinkAddress linkAddress : linkProperties.getLinkAddresses()) {
               InetAddress address = linkAddress.getAddress();
               if (address instanceof Inet4Address && !address.isLoopbackAddress() && !address.isAnyLocalAddress()
                     && !address.isLinkLocalAddress()) {
                  return address.getHostAddress();
               }
            }
         }

         return "";
      }
   }

   /**
    * Same search and ~insertionPoint result as binarySearch, over the first size longs.
    */
   public static int binarySearchLong(long[] array, int size, long value) {
      int high = size - 1;
      int low = 0;

      while(low <= high) {
         int mid = low + high >>> 1;
         long midVal = array[mid];
         if (midVal < value) {
            low = mid + 1;
         } else {
            if (midVal <= value) {
               return mid;
            }

            high = mid - 1;
         }
      }

      return ~low;
   }

   public static final void checkBounds(long size, long offset, long byteCount) {
      // OR-ing the two values is negative if either one is, so one test covers both. Comparing
      // size − offset instead of offset + byteCount avoids overflow: size 10, offset 8, count 3
      // throws because 2 < 3.
      if ((offset | byteCount) < 0L || offset > size || size - offset < byteCount) {
         throw new ArrayIndexOutOfBoundsException("size=" + size + " offset=" + offset + " byteCount=" + byteCount);
      }
   }

   /**
    * Reads the task state once and turns it into a failure result if it holds an exception,
    * otherwise into the success value. Without interceptor context the result goes straight to
    * completion. With it, completion must be a DispatchingCallback, or the cast throws
    * ClassCastException.
    */
   public static final void dispatchResult(PendingTask task, ResultCallback completion, boolean useInterceptorContext) {
      Object state = task.takeState();
      Throwable exception = task.getExceptionalResult(state);
      Object result;
      if (exception != null) {
         result = ResultKt.createFailure(exception);
      } else {
         result = task.getSuccessfulResult(state);
      }

      if (!useInterceptorContext) {
         completion.onResult(result);
      } else {
         DispatchingCallback dispatching = (DispatchingCallback)completion;
         ResultCallback delegate = dispatching.delegate;
         Container context = delegate.getHolder();
         // The thread context is switched before the delegate runs and restored in the finally
         // block, so it is put back even when onResult throws.
         Object oldState = ThreadContexts.updateThreadContext(context, dispatching.countOrElement);
         UndispatchedCompletion undispatched;
         // Undispatched bookkeeping is set up only when the update actually installed thread
         // elements.
         if (oldState != ThreadContexts.NO_THREAD_ELEMENTS) {
            undispatched = CommonUtils.updateUndispatchedCompletion(delegate, context);
         } else {
            undispatched = null;
         }

         try {
            dispatching.delegate.onResult(result);
            Unit unit = Unit.INSTANCE;
         } finally {
            // An undispatched completion is not supported on this path.
            if (undispatched != null) {
               throw null;
            }

            ThreadContexts.restoreThreadContext(context, oldState);
         }
      }
   }

   /**
    * Copies the half-open range [startIndex, endIndex) to destinationOffset. System.arraycopy
    * throws on bad ranges and handles overlap within one array correctly.
    */
   public static void copyBytes(int destinationOffset, int startIndex, int endIndex, byte[] source, byte[] destination) {
      Preconditions.checkNotNullParameter("<this>", source);
      Preconditions.checkNotNullParameter("destination", destination);
      System.arraycopy(source, startIndex, destination, destinationOffset, endIndex - startIndex);
   }

   public static final void copyRange(Object[] source, Object[] destination, int destinationOffset, int startIndex, int endIndex) {
      Preconditions.checkNotNullParameter("<this>", source);
      Preconditions.checkNotNullParameter("destination", destination);
      System.arraycopy(source, startIndex, destination, destinationOffset, endIndex - startIndex);
   }

   // Arguments whose bit is set in mask fall back to their defaults.
   public static void copyRangeOrDefaults(Object[] source, Object[] destination, int destinationOffset, int startIndex, int endIndex, int mask) {
      // Bit 2 resets destinationOffset to 0, bit 4 resets startIndex to 0, and bit 8 sets endIndex
      // to source.length. With mask 12 the whole source is copied to the given offset.
      copyRange(source, destination, (mask & 2) != 0 ? 0 : destinationOffset, (mask & 4) != 0 ? 0 : startIndex, (mask & 8) != 0 ? source.length : endIndex);
   }

   public static byte[] copyOfRange(int fromIndex, int toIndex, byte[] bytes) {
      Preconditions.checkNotNullParameter("<this>", bytes);
      int length = bytes.length;
      // This check gives a clearer message for toIndex past the end. A fromIndex greater than
      // toIndex is still rejected by Arrays.copyOfRange.
      if (toIndex > length) {
         throw new IndexOutOfBoundsException("toIndex (" + toIndex + ") is greater than size (" + length + ").");
      } else {
         byte[] copy = Arrays.copyOfRange(bytes, fromIndex, toIndex);
         Preconditions.checkNotNullExpressionValue("copyOfRange(...)", copy);
         return copy;
      }
   }

   public static void fillNull(Object[] array, int fromIndex, int toIndex) {
      Preconditions.checkNotNullParameter("<this>", array);
      // Clears the half-open range [fromIndex, toIndex); elements outside it are untouched.
      Arrays.fill(array, fromIndex, toIndex, null);
   }

   // Returns the last element of the progression from start towards end with the given step.
   public static final int alignToStep(int start, int end, int step) {
      if (step > 0) {
         if (start < end) {
            int endRemainder = end % step;
            // Java's % keeps the dividend's sign, so −1 % 3 is −1; adding the step maps it to 2.
            int endMod = endRemainder < 0 ? endRemainder + step : endRemainder;
            int startRemainder = start % step;
            int difference = (endMod - (startRemainder < 0 ? startRemainder + step : startRemainder)) % step;
            end -= difference < 0 ? difference + step : difference;
         }
      } else {
         // Only a step of zero can reach here, since positive steps took the other branch.
         if (step >= 0) {
            throw new IllegalArgumentException("Step is zero.");
         }

         if (start > end) {
            int negatedStep = -step;
            int startRemainder = start % negatedStep;
            int startMod = startRemainder < 0 ? startRemainder + negatedStep : startRemainder;
            int endRemainder = end % negatedStep;
            int difference = (startMod - (endRemainder < 0 ? endRemainder + negatedStep : endRemainder)) % negatedStep;
            end += difference < 0 ? difference + negatedStep : difference;
         }
      }

      return end;
   }

   /**
    * The active network is tried first. If it yields nothing, every network is tried in the order
    * getAllNetworks returns them, which can include the active one again. The first non-empty
    * address wins.
    */
   public static String findIpv4Address(Context context) {
      ConnectivityManager connectivityManager = context.getSystemService(ConnectivityManager.class);
      if (connectivityManager == null) {
         return "";
      } else {
         String activeAddress = readIpv4Address(connectivityManager, connectivityManager.getActiveNetwork());
         if (!activeAddress.isEmpty()) {
            return activeAddress;
         } else {
            Network[] networks = connectivityManager.getAllNetworks();
            for (Network network : networks) {
               String address = readIpv4Address(connectivityManager, network);
               if (!address.isEmpty()) {
                  return address;
               }
            }

            return "";
         }
      }
   }

   public static final boolean isSimpleMode(int arrayMode) {
      return arrayMode == 1 || arrayMode == 2;
   }

   /**
    * Collections.singletonList is immutable, so add or set on the result throws.
    */
   public static List singletonList(Object element) {
      List list = Collections.singletonList(element);
      Preconditions.checkNotNullExpressionValue("singletonList(...)", list);
      return list;
   }

   // Adds a no-op animator spanning the longest item so the set lasts that long.
   public static void playTogetherWithPadding(AnimatorSet set, ArrayList items) {
      // The padding length is the largest startDelay + duration. For a 300 ms item with a 100 ms
      // delay and a 200 ms item, it is 400 ms. An empty list gives a 0 ms animator.
      int size = items.size();
      long maxEndTime = 0L;

      for (int i = 0; i < size; i++) {
         Animator item = (Animator)items.get(i);
         long startDelay = item.getStartDelay();
         maxEndTime = Math.max(maxEndTime, item.getDuration() + startDelay);
      }

      Animator node = ValueAnimator.ofInt(0, 0);
      node.setDuration(maxEndTime);
      // This inserts into the caller's list, so items grows by one.
      items.add(0, node);
      set.playTogether(items);
   }

   /**
    * Rejects null, empty or over-8192-character input. It then requires the expected scheme, a
    * host equal (ignoring case) to one of two accepted values, no port or port 443, no user info
    * and no fragment. Because && binds tighter than ||, a host is rejected only when it matches
    * neither value. Path and query are not checked. Syntax errors also surface as
    * IllegalArgumentException.
    */
   public static void validateHttpsUrl(String urlString) {
      if (urlString == null || urlString.isEmpty() || urlString.length() > 8192) {
         throw new IllegalArgumentException(StringDecoder.decode(new byte[]{}, new byte[]{}));
      }

      try {
         URI uri = new URI(urlString);
         String host = uri.getHost();
         if (!StringDecoder.decode(new byte[]{}, new byte[]{}).equalsIgnoreCase(uri.getScheme())
               || !StringDecoder.decode(new byte[]{}, new byte[]{}).equalsIgnoreCase(host)
               && !StringDecoder.decode(new byte[]{}, new byte[]{}).equalsIgnoreCase(host)
               || uri.getPort() != -1 && uri.getPort() != 443 || uri.getRawUserInfo() != null
               || uri.getRawFragment() != null) {
            throw new IllegalArgumentException(StringDecoder.decode(new byte[]{}, new byte[]{}));
         }
      } catch (URISyntaxException e) {
         throw new IllegalArgumentException(StringDecoder.decode(new byte[]{}, new byte[]{}));
      }
   }

   @Override
   public String getDeviceId(Context context) {
      String oaid = null;
      if (context == null) {
         return null;
      }

      VivoIdClient.getInstance(context);
      if (!VivoIdClient.supported) {
         return null;
      }

      VivoIdClient.getInstance(context);
      if (VivoIdClient.supported) {
         oaid = VivoIdClient.oaid;
         if (oaid == null) {
            VivoIdClient.queryId(0);
            // Register once for changes of the OAID.
            if (VivoIdClient.oaidObserver == null) {
               Context appContext = VivoIdClient.appContext;
               VivoIdClient.oaidObserver = new IdContentObserver(VivoIdClient.instance, 0);
               // The observer is registered on the application context held by the client,
               // watching the identifier provider URI and its descendants.
               appContext.getContentResolver()
                     .registerContentObserver(Uri.parse("content://com.vivo.vms.IdProvider/IdentifierId/OAID"),
                     true, VivoIdClient.oaidObserver);
            }

            oaid = VivoIdClient.oaid;
         }
      }

      return oaid;
   }

   /**
    * A NullPointerException from getAllByName is turned into an UnknownHostException that keeps
    * the original as its cause.
    */
   public List lookup(String hostname) {
      try {
         Preconditions.checkNotNullParameter("hostname", hostname);

         try {
            InetAddress[] addresses = InetAddress.getAllByName(hostname);
            Preconditions.checkNotNullExpressionValue("getAllByName(hostname)", addresses);
            return ArraysKt.toList(addresses);
         } catch (NullPointerException e) {
            UnknownHostException failure = new UnknownHostException("Broken system behaviour for dns lookup of " + hostname);
            failure.initCause(e);
            throw failure;
         }
      } catch (UnknownHostException e) {
         // sneakyThrow never returns; writing throw here only satisfies the compiler. Callers
         // still receive the UnknownHostException itself, even though it is not declared.
         throw sneakyThrow(e);
      }
   }

   // Rethrows a checked exception without declaring it.
   @SuppressWarnings("unchecked")
   private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
      throw (T) thrown;
   }

   static {
      EMPTY_INTS = new int[0];
      EMPTY_OBJECTS = new Object[0];
      // INSTANCE and sharedInstance are two separate objects, so comparing them by identity gives
      // false.
      INSTANCE = new AppUtils();
      COMPLETING_ALREADY = new TaskState(3, "COMPLETING_ALREADY");
      COMPLETING_WAITING_CHILDREN = new TaskState(3, "COMPLETING_WAITING_CHILDREN");
      COMPLETING_RETRY = new TaskState(3, "COMPLETING_RETRY");
      TOO_LATE_TO_CANCEL = new TaskState(3, "TOO_LATE_TO_CANCEL");
      SEALED = new TaskState(3, "SEALED");
      helper = new SharedHelper();
      sharedInstance = new AppUtils();
   }
}
