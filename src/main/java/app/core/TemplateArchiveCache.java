/*
 * Keeps template archives on disk with one subdirectory per key, each holding an archive file
 * named from the entry's tag and a JSON metadata file describing it. store() writes incoming bytes
 * to a temporary file and hands them to commitEntry(), which puts the archive in place, then
 * writes the metadata, then removes the previous tag's archive. readEntry() parses and checks that
 * metadata back into a CacheEntry. Files are replaced through a pending or temporary file and an
 * atomic rename, so a reader sees old or new content, not a partial write.
 */
package app.core;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.LinkedHashMap;

import org.json.JSONException;
import org.json.JSONObject;

public final class TemplateArchiveCache implements TemplateArchiveStore {

    /**
     * Root folder; each key's entries live in a child directory named exactly after the key.
     */
    public final File directory;

    public TemplateArchiveCache(File directory) {
        this.directory = directory;
    }

    /**
     * Returns null when the key's directory has no metadata file, otherwise rebuilds the entry
     * from its JSON; a parse error, missing field or unknown state name surfaces as an IOException
     * with the original cause attached.
     */
    public final synchronized CacheEntry readEntry(String key) throws IOException {
        var entryDir = keyDirectory(key);
        var meta = new File(entryDir, StringDecoder.decode(new byte[]{}, new byte[]{}));
        if (!meta.isFile()) return null;
        try {
            var json = new JSONObject(new String(Files.readAllBytes(meta.toPath()),
                    StandardCharsets.UTF_8));
            // Metadata found under a key's directory must name that same key, so a misplaced or
            // copied file is rejected rather than returned.
            if (!key.equals(json.getString(StringDecoder.decode(new byte[]{}, new byte[]{})))) {
                throw new IOException(StringDecoder.decode(new byte[]{}, new byte[]{}));
            }
            var tag = json.getString(StringDecoder.decode(new byte[]{}, new byte[]{}));
            // The stored tag is checked against a pattern before it is joined into the archive's
            // file name below.
            if (!tag.matches(StringDecoder.decode(new byte[]{}, new byte[]{}))) {
                throw new IOException(StringDecoder.decode(new byte[]{}, new byte[]{}));
            }
            var rawMetadata = json.getJSONObject(StringDecoder.decode(new byte[]{}, new byte[]{}));
            var metadata = new LinkedHashMap<String, String>();
            String[] metadataKeys = {};
            for (int i = 0; i < 7; i++) {
                var metadataKey = metadataKeys[i];
                if (rawMetadata.has(metadataKey)) metadata.put(metadataKey,
                        rawMetadata.getString(metadataKey));
            }
            // The hit count defaults to 0 when absent, and the priority string goes through
            // sanitizeTag so an unrecognised value becomes its fallback.
            var entry = new CacheEntry(
                    new File(entryDir, tag + StringDecoder.decode(new byte[]{}, new byte[]{})),
                    key, tag,
                    json.getString(StringDecoder.decode(new byte[]{}, new byte[]{})),
                    json.getLong(StringDecoder.decode(new byte[]{}, new byte[]{})),
                    metadata,
                    CacheEntry.EntryState
                            .valueOf(json.getString(StringDecoder.decode(new byte[]{}, new byte[]{}))),
                    json.optInt(StringDecoder.decode(new byte[]{}, new byte[]{}), 0),
                    sanitizeTag(json.optString(StringDecoder.decode(new byte[]{}, new byte[]{}),
                            StringDecoder.decode(new byte[]{}, new byte[]{}))));
            // The entry's own validate() runs last; a RuntimeException it throws is wrapped by the
            // catch below.
            entry.validate();
            return entry;
        } catch (JSONException | RuntimeException invalidMetadata) {
            throw new IOException(StringDecoder.decode(new byte[]{}, new byte[]{}),
                    invalidMetadata);
        }
    }

    // TemplateArchiveStore: keeps a downloaded template archive as the active entry of its version/build key.
    @Override
    public final void store(ResponseParser.AppConfig config, byte[] zipBytes) throws IOException {
        directory.mkdirs();
        var received = File.createTempFile("template", ".zip", directory);
        try {
            Files.write(received.toPath(), zipBytes);
            // The key joins version code and build number with a dash, e.g. versionCode 42 and
            // buildNumber 7 give key 42-7; the entry starts ACTIVE with zero hits, and commitEntry
            // refuses it if a different tag is already active under that key.
            commitEntry(new CacheEntry(received, config.versionCode + "-" + config.buildNumber, config.hash,
                    config.checksum, zipBytes.length, new LinkedHashMap<String, String>(),
                    CacheEntry.EntryState.ACTIVE, 0, config.type));
        } finally {
            // commitEntry copies rather than moves this file, so it is deleted here whether or not
            // the commit succeeded.
            Files.deleteIfExists(received.toPath());
        }
    }

    public final File keyDirectory(String key) throws IOException {
        // Keys become directory names, so a null key or one not matching the pattern fails before
        // any path is built; the directory itself is not created here.
        if (key == null || !key.matches(StringDecoder.decode(new byte[]{}, new byte[]{}))) {
            throw new IOException(StringDecoder.decode(new byte[]{}, new byte[]{}));
        }
        return new File(directory, key);
    }

    public final synchronized void commitEntry(CacheEntry entry) throws IOException {
        // touch() runs before writeMetadata, so whatever it updates is included in the saved JSON.
        entry.touch();
        var current = readEntry(entry.key);
        // An ACTIVE entry can only be rewritten with its own tag; a different tag is refused,
        // while a non-active entry may be replaced.
        if (current != null && current.state == CacheEntry.EntryState.ACTIVE
                && !current.tag.equals(entry.tag)) {
            throw new IOException(StringDecoder.decode(new byte[]{}, new byte[]{}));
        }
        var entryDir = keyDirectory(entry.key);
        if (!entryDir.isDirectory() && !entryDir.mkdirs()) {
            throw new IOException(StringDecoder.decode(new byte[]{}, new byte[]{}));
        }
        var destination = new File(entryDir,
                entry.tag + StringDecoder.decode(new byte[]{}, new byte[]{}));
        // Canonical paths are compared so two spellings of the same file count as equal and no
        // copy onto itself is attempted.
        if (!entry.file.getCanonicalFile().equals(destination.getCanonicalFile())) {
            // Copy to a pending file first so the final rename is atomic
            var pending = new File(entryDir,
                    entry.tag + StringDecoder.decode(new byte[]{}, new byte[]{}));
            Files.copy(entry.file.toPath(), pending.toPath(),
                    StandardCopyOption.REPLACE_EXISTING);
            Files.move(pending.toPath(), destination.toPath(),
                    StandardCopyOption.REPLACE_EXISTING,
                    StandardCopyOption.ATOMIC_MOVE);
        }
        // Metadata is written only after the archive is in place, so it never names a file that
        // has not arrived yet.
        writeMetadata(entry, entry.state);
        // The old tag's archive is deleted last, after metadata already names the new one; a
        // failure before this leaves an extra file rather than metadata pointing at a missing one.
        if (current != null && !current.tag.equals(entry.tag)) {
            Files.deleteIfExists(current.file.toPath());
        }
    }

    /**
     * The caller's entry must match the one on disk by tag and etag; the fields of that on-disk
     * entry, not the argument's, are what get rewritten with the new state.
     */
    public final void setEntryState(CacheEntry entry, CacheEntry.EntryState state) throws IOException {
        var current = readEntry(entry.key);
        if (current == null || !current.tag.equals(entry.tag) || !current.etag.equals(entry.etag)) {
            throw new IOException(StringDecoder.decode(new byte[]{}, new byte[]{}));
        }
        // A STALE or EVICTED entry cannot be made ACTIVE again; other transitions, including to
        // the same state, pass.
        if (state == CacheEntry.EntryState.ACTIVE && (current.state == CacheEntry.EntryState.STALE
                || current.state == CacheEntry.EntryState.EVICTED)) {
            throw new IOException(StringDecoder.decode(new byte[]{}, new byte[]{}));
        }
        if (state == CacheEntry.EntryState.ACTIVE) current.touch();
        writeMetadata(current, state);
    }

    /**
     * Serialises the entry with the given state rather than entry.state, so setEntryState can
     * change state without touching the other fields.
     */
    public final void writeMetadata(CacheEntry entry, CacheEntry.EntryState state) throws IOException {
        var key = entry.key;
        try {
            var json = new JSONObject()
                    .put(StringDecoder.decode(new byte[]{}, new byte[]{}), key)
                    .put(StringDecoder.decode(new byte[]{}, new byte[]{}), entry.tag)
                    .put(StringDecoder.decode(new byte[]{}, new byte[]{}), entry.etag)
                    .put(StringDecoder.decode(new byte[]{}, new byte[]{}), entry.size)
                    .put(StringDecoder.decode(new byte[]{}, new byte[]{}), state.name())
                    .put(StringDecoder.decode(new byte[]{}, new byte[]{}), entry.hits)
                    .put(StringDecoder.decode(new byte[]{}, new byte[]{}), entry.priority)
                    .put(StringDecoder.decode(new byte[]{}, new byte[]{}), new JSONObject(entry.metadata));
            var dir = keyDirectory(key);
            // Writes to a temporary name, syncs it to disk, then atomically renames it over the
            // metadata file; the key directory must already exist, or opening the stream throws an
            // IOException.
            var temp = new File(dir, StringDecoder.decode(new byte[]{}, new byte[]{}));
            try (var output = new FileOutputStream(temp)) {
                output.write(json.toString().getBytes(StandardCharsets.UTF_8));
                output.getFD().sync();
            }
            Files.move(temp.toPath(), new File(dir, StringDecoder.decode(new byte[]{}, new byte[]{})).toPath(),
                    StandardCopyOption.REPLACE_EXISTING, StandardCopyOption.ATOMIC_MOVE);
        } catch (JSONException invalidMetadata) {
            throw new IOException(StringDecoder.decode(new byte[]{}, new byte[]{}),
                    invalidMetadata);
        }
    }

    /**
     * An empty tag is returned unchanged; otherwise it must split into exactly three parts, the
     * first equal to a fixed marker and the next two valid EntryKind and EntryPriority names, or
     * the fallback value is returned.
     */
    public static String sanitizeTag(String tag) {
        if ("".equals(tag)) return tag;
        // The -1 limit keeps trailing empty parts so the three-part count is exact; an empty last
        // part then fails the enum lookup.
        var parts = tag.split(StringDecoder.decode(new byte[]{}, new byte[]{}), -1);
        if (parts.length != 3 || !StringDecoder.decode(new byte[]{}, new byte[]{}).equals(parts[0])) {
            return StringDecoder.decode(new byte[]{}, new byte[]{});
        }
        try {
            // valueOf serves only as a check: it throws IllegalArgumentException for a name that
            // is not a constant, which selects the fallback.
            CacheTag.EntryKind.valueOf(parts[1]);
            CacheTag.EntryPriority.valueOf(parts[2]);
            return tag;
        } catch (IllegalArgumentException invalidTag) {
            return StringDecoder.decode(new byte[]{}, new byte[]{});
        }
    }
}
