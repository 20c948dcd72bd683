/*
 * Reads a manifest file from a library directory and returns the entry names it lists, in the
 * order they appear. It resolves the manifest inside the canonical directory and rejects any path
 * that escapes it or is not a regular file. It then reads the bytes as UTF-8 and splits them into
 * lines and fields. Every nonblank line must give a name and a size, and any malformed line, bad
 * size or repeated name aborts the whole read with an IOException rather than being skipped.
 */
package app.core;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.LinkedHashSet;
import java.util.regex.Pattern;

public final class ManifestReader {

  public static final Pattern namePattern =
      Pattern.compile(StringDecoder.decode(new byte[] {}, new byte[] {}));

  public static LinkedHashSet readManifest(File libDir) throws IOException {
    File parent = libDir.getCanonicalFile();
    File manifest =
        new File(
            parent,
            StringDecoder.decode(new byte[] {}, new byte[] {}));

    // Reject a manifest that resolves outside the directory or is not a regular file.
    File canonical = manifest.getCanonicalFile();
    // The trailing separator makes the prefix test exact, so a sibling such as /libx cannot pass
    // as being inside /lib.
    String base = parent.getPath() + File.separator;
    if (!canonical.getPath().startsWith(base) || !manifest.isFile()) {
      throw new IOException(
          StringDecoder.decode(new byte[] {}, new byte[] {}));
    }

    // The read is given an upper bound of 4,194,304 bytes.
    byte[] fileData = FileIo.FileBytes.readBytes(manifest, 4_194_304L);
    String content = new String(fileData, StandardCharsets.UTF_8);

    // Insertion order keeps names in file order, and add() returning false is what detects
    // duplicates below.
    LinkedHashSet<String> names = new LinkedHashSet<>();
    for (String line :
        content.split(
            StringDecoder.decode(new byte[] {}, new byte[] {}))) {
      String trimmed = line.trim();
      if (trimmed.isEmpty()) {
        continue;
      }

      String[] parts =
          trimmed.split(
              StringDecoder.decode(new byte[] {}, new byte[] {}));
      // A line needs at least two fields, and its first field must equal a fixed literal or fully
      // match namePattern.
      boolean valid =
          parts.length >= 2
              && (StringDecoder.decode(new byte[] {}, new byte[] {}).equals(parts[0])
                  || namePattern.matcher(parts[0]).matches());
      if (valid) {
        try {
          long size = Long.parseLong(parts[1]);
          // The size must fit in 0 to Integer.MAX_VALUE, and out-of-range or unparsable values
          // both become an IOException with the cause attached.
          if (size < 0L || size > Integer.MAX_VALUE) {
            throw new NumberFormatException(
                StringDecoder.decode(new byte[] {}, new byte[] {}));
          }
        } catch (NumberFormatException e) {
          throw new IOException(
              StringDecoder.decode(new byte[] {}, new byte[] {}),
              e);
        }

        if (!names.add(parts[0])) {
          throw new IOException(
              StringDecoder.decode(new byte[] {}, new byte[] {}) + parts[0]);
        }

      } else {
        throw new IOException(
            StringDecoder.decode(new byte[] {}, new byte[] {}));
      }
    }

    return names;
  }
}
