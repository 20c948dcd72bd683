package app.core;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.AtomicMoveNotSupportedException;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.nio.file.attribute.PosixFilePermissions;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * This class provides utility methods for updating the {@code key=value} entries of a property file while preserving
 * comments, blank lines and unknown keys.
 *
 * <p>Every update writes a new file image to a temporary file inside the target directory, forces the content to the storage device, applies POSIX permissions and moves the result
 * over the target.</p>
 *
 * <p>If the target path is nonexistent or symlink, an {@link java.io.IOException} is thrown.</p>
 */
public final class PropertyFiles {

    public static final String keyPattern = StringDecoder.decodeString(new byte[]{ }, new byte[]{ });

    //This method checks if the target file is a symbolic link.
    public static void checkNotSymlink(File file) throws java.io.IOException {
        if (file == null || Files.isSymbolicLink(file.toPath())) {
            throw new java.io.IOException(StringDecoder.decodeString(new byte[]{ }, new byte[]{ }));
        }
    }

    /**
     * Updates multiple keys atomically. Invalid inputs are rejected as one unit before the file is touched.
     *
     * @param file    target property file (nonexistent file is refused, it is never created from scratch)
     * @param updates keys and their new values
     * @throws IOException              if the file cannot be read or written atomically
     * @throws IllegalArgumentException if a key or a value contains illegal characters
     */
    public static void updateProperties(File file, Map updates, List allowedPrefixes) throws java.io.IOException {
        updatePropertiesExcluding(file, updates, allowedPrefixes, Collections.emptyList());
    }

    /**
     * Updates keys atomically like {@link #updateProperties(File, Map, List)} but additionally purges the
     * entries named in {@code disallowedKeys}; an empty update map still rewrites the file with exclusions purged.
     */
    public static void updatePropertiesExcluding(File file, Map updates, List allowedPrefixes, List disallowedKeys) throws java.io.IOException {
        if (updates == null || allowedPrefixes == null || disallowedKeys == null) {
            throw new NullPointerException(StringDecoder.decodeString(new byte[]{ }, new byte[]{ }));
        }
        for (Iterator iterator = updates.entrySet().iterator(); iterator.hasNext(); ) {
            Map.Entry entry = (Map.Entry) iterator.next();
            String key = (String) entry.getKey();
            String value = (String) entry.getValue();
            checkKey(key);
            if (value == null || value.indexOf('\n') >= 0 || value.indexOf('\r') >= 0 || value.indexOf('\u0000') >= 0) {
                throw new java.lang.IllegalArgumentException(StringDecoder.decodeString(new byte[]{ }, new byte[]{ }));
            }
        }
        for (Iterator<String> it = allowedPrefixes.iterator(); it.hasNext(); ) {
            String prefix = it.next();
            if (prefix == null || prefix.isEmpty() || !prefix.endsWith(StringDecoder.decodeString(new byte[]{ }, new byte[]{ })) || !prefix.matches(keyPattern)) {
                throw new java.lang.IllegalArgumentException(StringDecoder.decodeString(new byte[]{ }, new byte[]{ }));
            }
        }
        for (Iterator<String> it2 = disallowedKeys.iterator(); it2.hasNext(); ) {
            checkKey(it2.next());
        }
        checkNotSymlink(file);
        //Copy the current content line by line, dropping excluded keys and keys with a listed prefix.
        String content = new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8);
        StringBuilder builder = new StringBuilder(content.length());
        String[] lines = content.split(StringDecoder.decodeString(new byte[]{ }, new byte[]{ }), -1);
        int limit = lines.length;
        if (limit > 0 && lines[limit - 1].isEmpty()) {
            limit--;
        }
        for (int i = 0; i < limit; ++i) {
            String line = lines[i];
            if (line.endsWith("\r")) {
                line = AppBootstrap.trimEnds(line, 1, 0);
            }
            String trimmed = line.trim();
            int pos = trimmed.indexOf('=');
            String key = pos > 0 ? trimmed.substring(0, pos).trim() : "";
            boolean dropInternal = disallowedKeys.contains(key);
            for (Iterator<String> itPrefix = allowedPrefixes.iterator(); itPrefix.hasNext(); ) {
                if (key.startsWith(itPrefix.next())) {
                    dropInternal = true;
                    break;
                }
            }
            if (!dropInternal) {
                builder.append(line).append('\n');
            }
        }
        String newContent = builder.toString();
        //Apply all updates to the parsed image before writing it.
        for (Iterator iterator = updates.entrySet().iterator(); iterator.hasNext(); ) {
            Map.Entry entry = (Map.Entry) iterator.next();
            String key = (String) entry.getKey();
            String value = (String) entry.getValue();
            StringBuilder updateBuilder = new StringBuilder(newContent.length() + key.length() + value.length() + 2);
            String[] updateLines = newContent.split(StringDecoder.decodeString(new byte[]{ }, new byte[]{ }), -1);
            int updateLimit = updateLines.length;
            if (updateLimit > 0 && updateLines[updateLimit - 1].isEmpty()) {
                --updateLimit;
            }
            boolean set = false;
            for (int ui = 0; ui < updateLimit; ++ui) {
                String line = updateLines[ui];
                if (line.endsWith("\r")) {
                    line = AppBootstrap.trimEnds(line, 1, 0);
                }
                String trimmed = line.trim();
                int pos = trimmed.indexOf('=');
                if (pos >= 0 && key.equals(trimmed.substring(0, pos).trim())) {
                    //If the key appears more than once, replace the first occurrence and drop the rest.
                    if (!set) {
                        updateBuilder.append(key).append('=').append(value).append('\n');
                        set = true;
                    }
                } else {
                    updateBuilder.append(line).append('\n');
                }
            }
            if (!set) {
                updateBuilder.append(key).append('=').append(value).append('\n');
            }
            newContent = updateBuilder.toString();
        }
        writeAtomically(file, newContent);
    }

    //This method checks the syntax of a key.
    public static void checkKey(String key) {
        if (key == null || !key.matches(keyPattern)) {
            throw new java.lang.IllegalArgumentException(StringDecoder.decodeString(new byte[]{ }, new byte[]{ }));
        }
    }

    /**
     * Reads the value of a key out of file content, or {@code null} if the key is absent. The last occurrence wins.
     */
    public static String getProperty(String content, String key) {
        checkKey(key);
        String result = null;
        String[] lines = content.split(StringDecoder.decodeString(new byte[]{ }, new byte[]{ }), -1);
        int length = lines.length;
        for (int i = 0; i < length; ++i) {
            String line = lines[i];
            if (line.endsWith("\r")) {
                line = AppBootstrap.trimEnds(line, 1, 0);
            }
            String trimmed = line.trim();
            if (trimmed.isEmpty() || trimmed.startsWith(StringDecoder.decodeString(new byte[]{ }, new byte[]{ }))) {
                continue;
            }
            int pos = trimmed.indexOf('=');
            if (pos >= 0 && key.equals(trimmed.substring(0, pos).trim())) {
                result = trimmed.substring(pos + 1).trim();
            }
        }
        return result;
    }

    //This method writes the entire content to the target atomically via temporary file and rename.
    public static synchronized void writeAtomically(File file, String content) throws java.io.IOException {
        if (content == null) {
            throw new NullPointerException(StringDecoder.decodeString(new byte[]{ }, new byte[]{ }));
        }
        checkNotSymlink(file);
        File directory = file.getParentFile();
        //Refuse anything that does not resolve directly to a directory of the same parent path, e.g. a missing parent,
        //a symbolic parent or a ".." path that escapes the intended directory.
        if (directory == null || !directory.isDirectory() || Files.isSymbolicLink(directory.toPath()) || !directory.getCanonicalFile().equals(file.getCanonicalFile().getParentFile())) {
            throw new IOException(StringDecoder.decodeString(new byte[]{ }, new byte[]{ }));
        }
        File temp = Files.createTempFile(directory.toPath(), StringDecoder.decodeString(new byte[]{ }, new byte[]{ }), StringDecoder.decodeString(new byte[]{ }, new byte[]{ })).toFile();
        checkNotSymlink(temp);
        try (FileOutputStream fos = new FileOutputStream(temp); BufferedOutputStream stream = new BufferedOutputStream(fos)) {
            stream.write(content.getBytes(StandardCharsets.UTF_8));
            stream.flush();
            fos.getFD().sync();
        }
        Files.setPosixFilePermissions(temp.toPath(), PosixFilePermissions.fromString(StringDecoder.decodeString(new byte[]{ }, new byte[]{ })));
        try {
            Files.move(temp.toPath(), file.toPath(), StandardCopyOption.ATOMIC_MOVE, StandardCopyOption.REPLACE_EXISTING);
        } catch (AtomicMoveNotSupportedException atomicMoveNotSupportedException) {
            Files.move(temp.toPath(), file.toPath(), StandardCopyOption.REPLACE_EXISTING);
        }
    }
}
