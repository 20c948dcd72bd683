package app.core;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.LinkOption;
import java.nio.file.Path;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.stream.Stream;

/**
 * The entry list of an atomic directory update (AtomicDirectoryWriter): each entry's name under the root with the
 * SHA-256 of its file or tree, or none for an entry the update removes. Written beside the source; checked against
 * the root after the commit (FieldBinding).
 */
public final class DigestManifest {
    /** Names of entries an update always removes (none known: the list is not in the app). */
    public static final String[] reservedNames = {};

    public final TreeMap<String, String> digests;

    public DigestManifest(TreeMap<String, String> digests) {
        this.digests = digests;
    }

    public static DigestManifest fromFiles(TreeMap<String, File> files) throws IOException {
        TreeMap<String, String> digests = new TreeMap<>();
        for (Map.Entry<String, File> entry : files.entrySet()) {
            digests.put(entry.getKey(), entry.getValue() == null ? null : digest(entry.getValue().toPath()));
        }
        return new DigestManifest(digests);
    }

    /** One line per entry: its digest ("-" for a removed entry), a space, its name. */
    public final void write(File file) throws IOException {
        StringBuilder text = new StringBuilder();
        for (Map.Entry<String, String> entry : digests.entrySet()) {
            text.append(entry.getValue() == null ? "-" : entry.getValue()).append(' ').append(entry.getKey()).append('\n');
        }
        Files.write(file.toPath(), text.toString().getBytes(StandardCharsets.UTF_8));
    }

    /** Each entry under root must match its digest; a removed entry must be gone (strict) or may stay. */
    public final void verify(File root, boolean strict) throws IOException {
        for (Map.Entry<String, String> entry : digests.entrySet()) {
            Path path = new File(root, entry.getKey()).toPath();
            boolean exists = Files.exists(path, LinkOption.NOFOLLOW_LINKS);
            if (entry.getValue() == null ? strict && exists : !exists || !entry.getValue().equals(digest(path))) {
                throw new IOException(entry.getKey());
            }
        }
    }

    /** SHA-256 of a file, or of a tree's relative names and file contents in name order. */
    public static String digest(Path path) throws IOException {
        MessageDigest md;
        try {
            md = MessageDigest.getInstance("SHA-256");
        } catch (NoSuchAlgorithmException e) {
            throw new IOException(e);
        }
        List<Path> paths = new ArrayList<>();
        try (Stream<Path> walk = Files.walk(path)) {
            walk.sorted().forEach(paths::add);
        }
        for (Path item : paths) {
            md.update(path.relativize(item).toString().getBytes(StandardCharsets.UTF_8));
            md.update((byte) 0);
            if (Files.isRegularFile(item, LinkOption.NOFOLLOW_LINKS)) {
                md.update(Files.readAllBytes(item));
            }
        }
        StringBuilder hex = new StringBuilder();
        for (byte b : md.digest()) {
            hex.append(String.format("%02x", b));
        }
        return hex.toString();
    }
}
