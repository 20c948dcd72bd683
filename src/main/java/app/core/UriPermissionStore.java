/*
 * Keeps one content URI, an access token and the read/write flags granted for it in private
 * preferences, and holds a matching persisted permission through the content resolver. grant and
 * migrate change that state; resolveUri checks a caller's requested mode against it. A grant that
 * is no longer needed is first written to a stale record and committed, and only then released by
 * releaseStale, which clears the record after a successful release. Because of this order, a crash
 * between commit and release leaves the record in place, so the release is retried on the next
 * construction or call.
 */
package app.core;

import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.UriPermission;
import android.net.Uri;

import java.io.FileNotFoundException;
import java.security.SecureRandom;

/**
 * Stores a persisted URI grant together with an access token. When the stored
 * URI is replaced or dropped, the grant that is no longer needed is recorded on
 * separate keys and released only after the new state has been committed.
 */
public final class UriPermissionStore {
  static {
    StringDecoder.decode(new byte[]{},
            new byte[]{});
    StringDecoder.decode(new byte[]{},
            new byte[]{});
  }

  public static final String uriKey = StringDecoder.decode(new byte[]{}, new byte[]{}),
          tokenKey = StringDecoder.decode(new byte[]{}, new byte[]{});
  public static final String flagsKey = StringDecoder.decode(new byte[]{}, new byte[]{});
  public static final String previousUriKey = StringDecoder.decode(new byte[]{}, new byte[]{});
  public static final String previousFlagsKey = StringDecoder.decode(new byte[]{}, new byte[]{});
  /**
   * Shared by every generateToken call for the token's random bytes.
   */
  public static final SecureRandom random = new SecureRandom();

  public final ContentResolver resolver;
  public final SharedPreferences prefs;
  public final BackgroundTask cleanup;

  public UriPermissionStore(Context context) {
    Context appContext = context.getApplicationContext();
    this.resolver = appContext.getContentResolver();
    this.prefs = appContext.getSharedPreferences(StringDecoder.decode(new byte[]{}, new byte[]{}),
            Context.MODE_PRIVATE);
    this.cleanup = new BackgroundTask(appContext, 0);
    // A failed release here is caught, so building the store never fails because of it; the stale
    // record is kept and retried later.
    releaseStaleQuietly();
  }

  /** A token is 32 lowercase hex characters, not all of them zero. */
  public static boolean isValidToken(String value) {
    // Any null or wrongly sized value fails before the loop runs.
    if (value == null || value.length() != 32) return false;
    boolean nonZero = false;
    for (int i = 0; i < value.length(); i++) {
      char c = value.charAt(i);
      if (!((c >= '0' && c <= '9') || (c >= 'a' && c <= 'f'))) return false;
      // Tracks whether at least one character is not '0', so a string of 32 zeros is rejected even
      // though every character is valid hex.
      nonZero |= c != '0';
    }
    return nonZero;
  }

  public static String generateToken() {
    byte[] raw = new byte[16];
    // Redraws until at least one byte is non-zero, so the result always passes isValidToken's
    // non-zero rule.
    do {
      random.nextBytes(raw);
      int acc = 0;
      for (byte b : raw) acc |= b;
      if (acc != 0) break;
    } while (true);
    char[] out = new char[32];
    char[] hex = StringDecoder.decode(new byte[]{}, new byte[]{}).toCharArray();
    for (int i = 0; i < raw.length; i++) {
      // Masking with 0xff turns the signed byte into 0..255; without it, a byte of -89 would shift
      // to a negative table index.
      int b = raw[i] & 0xff;
      // The high nibble goes first, then the low one: a byte of 0xA7 writes table entries 10 and 7
      // at positions 2i and 2i+1.
      out[i * 2] = hex[b >>> 4];
      out[i * 2 + 1] = hex[b & 0x0f];
    }
    return new String(out);
  }

  public final synchronized void migrate() {
    cleanup.run();
    releaseStale();
    String encodedUri = prefs.getString(uriKey, null);
    if (encodedUri == null) return;

    Uri uri = Uri.parse(encodedUri);
    // Reads the permission held now, not the stored flags, so only grants that actually exist are
    // recorded for release.
    int flags = getPersistedFlags(uri);
    SharedPreferences.Editor editor = prefs.edit()
            .remove(uriKey)
            .remove(tokenKey)
            .remove(flagsKey);
    // The grant still held on the dropped URI is recorded so it gets released.
    if (flags != 0) {
      editor.putString(previousUriKey, uri.toString())
              .putInt(previousFlagsKey, flags);
    }
    if (!editor.commit()) {
      throw new IllegalStateException(StringDecoder.decode(new byte[]{}, new byte[]{}));
    }
    // Runs only after the commit, so the grant is released once the dropped URI is no longer
    // stored.
    releaseStale();
  }

  public final String getAuthority() {
    String encodedUri = prefs.getString(uriKey, null);
    // With no stored URI a fixed string is returned; otherwise the encoded URI is appended to a
    // different fixed prefix.
    return encodedUri == null
            ? StringDecoder.decode(new byte[]{-19, 112, 127, -92, -118, -128, 10, 6, 96, 89, -3, 107,
                    112, 82, -117, -70, -54, 30, -37, -39, -66, -118, 68, -46, 73, -74, -31, 5, 99, -63},
            new byte[]{})
            : StringDecoder.decode(new byte[]{0, -23, -43, -24, 78, -107, 57, 58, -47, -20, -26, -107,
                    92, -54, -88, 96, -21, -78, -23, -95, -106, -71, 111, -106, 123, -57, -12, 44, 51, -49},
            new byte[]{}).concat(encodedUri);
  }

  public final int getPersistedFlags(Uri uri) {
    for (UriPermission permission : resolver.getPersistedUriPermissions()) {
      // The first permission whose URI matches decides the result; read and write map to the
      // Intent grant flags, and no match gives 0.
      if (uri.equals(permission.getUri())) {
        return (permission.isReadPermission() ? Intent.FLAG_GRANT_READ_URI_PERMISSION : 0)
                | (permission.isWritePermission() ? Intent.FLAG_GRANT_WRITE_URI_PERMISSION : 0);
      }
    }
    return 0;
  }

  public final synchronized Uri resolveUri(int mode, String authority)
          throws FileNotFoundException {
    String expected = StringDecoder.decode(new byte[]{}, new byte[]{});
    if (!expected.equals(authority)) {
      throw new FileNotFoundException(StringDecoder.decode(new byte[]{}, new byte[]{}) + authority);
    }
    String encodedUri = prefs.getString(uriKey, null);
    if (encodedUri == null) {
      throw new FileNotFoundException(StringDecoder.decode(new byte[]{}, new byte[]{}));
    }

    Uri uri = Uri.parse(encodedUri);
    for (UriPermission permission : resolver.getPersistedUriPermissions()) {
      if (!uri.equals(permission.getUri())) continue;
      int actual = (permission.isReadPermission() ? Intent.FLAG_GRANT_READ_URI_PERMISSION : 0)
              | (permission.isWritePermission() ? Intent.FLAG_GRANT_WRITE_URI_PERMISSION : 0);
      // If no flags were stored, the permission actually held is used as the recorded value.
      int recorded = prefs.getInt(flagsKey, actual);
      boolean write = (mode & Intent.FLAG_GRANT_WRITE_URI_PERMISSION) != 0;
      // Read must be present both in the held permission and in the recorded flags; write is
      // checked the same way only when the mode asks for it. For example, held read+write,
      // recorded read only and a write mode throws.
      if ((actual & Intent.FLAG_GRANT_READ_URI_PERMISSION) == 0
              || (recorded & Intent.FLAG_GRANT_READ_URI_PERMISSION) == 0
              || (write && ((actual & Intent.FLAG_GRANT_WRITE_URI_PERMISSION) == 0
              || (recorded & Intent.FLAG_GRANT_WRITE_URI_PERMISSION) == 0))) {
        throw new SecurityException(StringDecoder.decode(new byte[]{}, new byte[]{}));
      }
      return uri;
    }
    // Reached when no persisted permission matches the stored URI.
    throw new FileNotFoundException(StringDecoder.decode(new byte[]{}, new byte[]{}));
  }

  /** Releases the recorded stale grant, if still held, and clears its record. */
  public final void releaseStale() {
    Runnable writeState = () -> {
      // Clears the stale record; it runs only after a release succeeded or when nothing is left to
      // release.
      if (!prefs.edit()
              .remove(StringDecoder.decode(new byte[]{}, new byte[]{}))
              .remove(StringDecoder.decode(new byte[]{}, new byte[]{}))
              .commit()) {
        throw new IllegalStateException(StringDecoder.decode(new byte[]{}, new byte[]{}));
      }
    };
    String staleUriText = prefs.getString(StringDecoder.decode(new byte[]{}, new byte[]{}), null);
    int recordedFlags = prefs.getInt(StringDecoder.decode(new byte[]{}, new byte[]{}), 0);
    int staleFlags = recordedFlags
            & (Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
    if (staleUriText != null && staleFlags != 0) {
      Uri staleUri = Uri.parse(staleUriText);
      // Releases only flags that are both recorded and still held, so a grant dropped elsewhere
      // does not cause an error.
      int flags = getPersistedFlags(staleUri) & staleFlags;
      if (flags != 0) {
        try {
          resolver.releasePersistableUriPermission(staleUri, flags);
        } catch (RuntimeException exception) {
          // The record is kept when the release throws, so a later call retries it.
          throw new IllegalStateException(StringDecoder.decode(new byte[]{}, new byte[]{}), exception);
        }
      }
      writeState.run();
    } else if (staleUriText != null || recordedFlags != 0) {
      writeState.run();
    }
  }

  public final void releaseStaleQuietly() {
    try {
      releaseStale();
    } catch (IllegalStateException exception) {
      StringDecoder.decode(new byte[]{}, new byte[]{});
    }
  }

  public final synchronized void grant(Uri uri, int flags) {
    cleanup.run();
    if (uri == null) throw new NullPointerException(StringDecoder.decode(new byte[]{}, new byte[]{}));
    releaseStale();
    // Only the read and write bits are kept, and read is required; a request for write alone is
    // refused.
    int requestedFlags = flags & (Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
    if ((requestedFlags & Intent.FLAG_GRANT_READ_URI_PERMISSION) == 0) {
      throw new SecurityException(StringDecoder.decode(new byte[]{}, new byte[]{}));
    }

    String currentText = prefs.getString(uriKey, null);
    Uri currentUri = currentText == null ? null : Uri.parse(currentText);
    boolean sameUri = uri.equals(currentUri);
    String oldToken = prefs.getString(tokenKey, null);
    // The token is kept only when the same URI is granted again and the stored token is still
    // valid; otherwise a new one is issued.
    String newToken = sameUri && isValidToken(oldToken) ? oldToken : generateToken();

    // Taken before takePersistableUriPermission, so a failed commit can tell which flags this call
    // added.
    int originalGrantFlags = getPersistedFlags(uri);
    int originalCurrentFlags = currentUri == null ? 0 : getPersistedFlags(currentUri);
    resolver.takePersistableUriPermission(uri, requestedFlags);
    int releaseFlags;
    if (sameUri) {
      // On the same URI, only flags held before but not requested now go stale: held read+write
      // and a request for read gives write.
      releaseFlags = originalCurrentFlags & ~requestedFlags & (Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
    } else {
      // On a different URI, every flag still held on the old URI goes stale.
      releaseFlags = originalCurrentFlags & (Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
    }

    SharedPreferences.Editor editor = prefs.edit()
            .putString(uriKey, uri.toString())
            .putString(tokenKey, newToken)
            .putInt(flagsKey, requestedFlags);
    if (currentUri != null && releaseFlags != 0) {
      editor.putString(previousUriKey, currentUri.toString())
            .putInt(previousFlagsKey, releaseFlags);
    } else {
      editor.remove(previousUriKey).remove(previousFlagsKey);
    }
    if (!editor.commit()) {
      // Undo only the part of the grant that was not held before.
      int newFlags = ~originalGrantFlags & requestedFlags;
      if (newFlags != 0) resolver.releasePersistableUriPermission(uri, newFlags);
      throw new IllegalStateException(StringDecoder.decode(new byte[]{}, new byte[]{}));
    }
    // Releases the grant recorded by this commit, now that the new URI is stored.
    releaseStale();
  }
}
