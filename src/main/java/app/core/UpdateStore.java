/*
 * Keeps a resumable update job in one directory: a small JSON state file records a status,
 * identifiers and the expected digest and length of a downloaded zip archive. run() drives the job
 * under a class-wide lock: it creates the state if it is absent, then branches on the stored
 * status to download and validate the archive, or to re-verify and apply it, or to clean up. Each
 * step persists state through writeState before the next step, so an interrupted run resumes from
 * the last written status. hasPendingWork() reads the same state to decide whether run() still has
 * anything to do.
 */
package app.core;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Locale;
import java.util.Map;
import java.util.UUID;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

import org.json.JSONException;
import org.json.JSONObject;

public final class UpdateStore {
    public final File directory;
    public final File stateFile;
    public final File archiveFile;

    /**
     * Both files live directly inside directory, so writeState's temporary file and stateFile
     * share one filesystem.
     */
    public UpdateStore(File directory) {
        this.directory = directory;
        this.stateFile = new File(directory, StringDecoder.decode(new byte[]{},
                new byte[]{}));
        this.archiveFile = new File(directory, StringDecoder.decode(new byte[]{},
                new byte[]{}));
    }

    /**
     * Streams the file in 8192-byte chunks, so memory use does not grow with file size. Each
     * digest byte is masked with 255 before formatting, so a byte of -1 is formatted as 255 rather
     * than as a negative number.
     */
    public static String checksum(File file) throws IOException {
        try {
            MessageDigest digestInstance = MessageDigest.getInstance(StringDecoder.decode(new byte[]{},
                    new byte[]{}));
            try (InputStream stream = new FileInputStream(file)) {
                byte[] buffer = new byte[8192];
                while (true) {
                    int readIndex = stream.read(buffer);
                    if (readIndex == -1) {
                        break;
                    }
                    digestInstance.update(buffer, 0, readIndex);
                }
            }
            StringBuilder stringBuilder = new StringBuilder();
            byte[] hashResult = digestInstance.digest();
            for (byte hashByte : hashResult) {
                stringBuilder.append(String.format(Locale.ROOT, StringDecoder.decode(new byte[]{},
                        new byte[]{}), hashByte & 255));
            }
            return stringBuilder.toString();
        } catch (NoSuchAlgorithmException e) {
            // A missing digest algorithm is a platform fault, not an I/O problem, so it is raised
            // as an AssertionError instead of an IOException.
            throw new AssertionError(e);
        }
    }

    // Reads the whole stream, failing as soon as more than limit bytes arrive.
    public static byte[] readLimited(InputStream stream, int limit) throws IOException {
        ByteArrayOutputStream output = new ByteArrayOutputStream();
        byte[] buffer = new byte[8192];
        while (true) {
            int readIndex = stream.read(buffer);
            if (readIndex == -1) {
                return output.toByteArray();
            }
            // The sum is taken in long so that size plus chunk cannot overflow int near the limit.
            // With limit 16384, 16000 bytes buffered and an 8192-byte read, 24192 exceeds the
            // limit and the read fails; a total exactly equal to limit is accepted.
            if (((long) output.size()) + ((long) readIndex) > ((long) limit)) {
                throw new IOException(StringDecoder.decode(new byte[]{},
                        new byte[]{}));
            }
            output.write(buffer, 0, readIndex);
        }
    }

    /**
     * Validates the downloaded zip and copies selected manifest fields into state, then records
     * the archive's digest and length so run() can re-verify the file later.
     */
    public final void readArchive(JSONObject state) throws IOException, JSONException {
        File archiveFile = this.archiveFile;
        // Rejects an empty archive and any archive over 67108864 bytes (64 MiB) before the zip is
        // opened.
        if (archiveFile.length() <= 0 || archiveFile.length() > 67108864) {
            throw new IOException(StringDecoder.decode(new byte[]{},
                    new byte[]{}));
        }
        FileUtil.validate(archiveFile);
        try (ZipFile zipFile = new ZipFile(archiveFile)) {
            String[] entryNames = {};
            for (int i = 0; i < 3; i++) {
                ZipEntry entry = zipFile.getEntry(entryNames[i]);
                // getSize() returns -1 when the size is unknown, so such entries fail the
                // positive-size check just like empty ones.
                if (entry == null || entry.isDirectory() || entry.getSize() <= 0) {
                    throw new IOException(StringDecoder.decode(new byte[]{},
                            new byte[]{}));
                }
            }
            JSONObject manifest;
            try (InputStream inputStream = zipFile.getInputStream(zipFile.getEntry(StringDecoder.decode(new byte[]{},
                    new byte[]{})))) {
                // The manifest is read with an 8388608-byte (8 MiB) cap, and only one nested
                // object of it is kept.
                manifest = new JSONObject(new String(readLimited(inputStream, 8388608), StandardCharsets.UTF_8)).getJSONObject(StringDecoder.decode(new byte[]{},
                        new byte[]{}));
            }
            String[] fieldNames = {};
            for (int i = 0; i < 3; i++) {
                String fieldName = fieldNames[i];
                Object obj = manifest.get(fieldName);
                // One field name gets a 32-character limit and the others 128. A trimmed value of
                // 40 characters therefore fails only for the 32-limited field.
                int maxLength = StringDecoder.decode(new byte[]{},
                        new byte[]{}).equals(fieldName) ? 32 : 128;
                if (!(obj instanceof String) || ((String) obj).trim().isEmpty() || ((String) obj).trim().length() > maxLength) {
                    throw new IOException(StringDecoder.decode(new byte[]{},
                            new byte[]{}));
                }
                // The trimmed form is stored, so surrounding whitespace never reaches state.
                state.put(fieldName, ((String) obj).trim());
            }
        }
        state.put(StringDecoder.decode(new byte[]{},
                new byte[]{}), checksum(archiveFile)).put(StringDecoder.decode(new byte[]{},
                new byte[]{}), archiveFile.length());
    }

    /**
     * Returns false only when the state file parses, its status equals one specific value and no
     * archive file is left. A missing, oversized or malformed state counts as pending work.
     */
    public final boolean hasPendingWork() {
        try {
            if (stateFile.isFile() && StringDecoder.decode(new byte[]{},
                    new byte[]{}).equals(readState().getString(StringDecoder.decode(new byte[]{},
                    new byte[]{})))) {
                return archiveFile.exists();
            }
            return true;
        } catch (IOException | JSONException e) {
            return true;
        }
    }

    public final JSONObject readState() throws IOException, JSONException {
        try (InputStream fileInputStream = new FileInputStream(stateFile)) {
            // The 16384-byte cap makes an oversized state file fail with an IOException instead of
            // being loaded.
            return new JSONObject(new String(readLimited(fileInputStream, 16384), StandardCharsets.UTF_8));
        }
    }

    /**
     * The supplier is checked on entry and again just before applying, so a change in its answer
     * mid-run can still stop the apply step.
     */
    public final void run(java.util.function.BooleanSupplier analyticsParams, long version, CacheNetwork cacheNetwork, ContextHolder cacheStore) throws IOException {
        // Locking on the class object serializes runs across all instances in this JVM, not just
        // calls on one object.
        synchronized (UpdateStore.class) {
            if (!analyticsParams.getAsBoolean()) {
                return;
            }
            if (version <= 0) {
                throw new IOException(StringDecoder.decode(new byte[]{},
                        new byte[]{}));
            } else if (directory.isDirectory() || directory.mkdirs()) {
                try {
                    JSONObject state;
                    if (stateFile.isFile()) {
                        state = readState();
                    } else {
                        state = new JSONObject().put(StringDecoder.decode(new byte[]{},
                                new byte[]{}), UUID.randomUUID().toString()).put(StringDecoder.decode(new byte[]{},
                                new byte[]{}), StringDecoder.decode(new byte[]{},
                                new byte[]{})).put(StringDecoder.decode(new byte[]{},
                                new byte[]{}), 2).put(StringDecoder.decode(new byte[]{},
                                new byte[]{}), version).put(StringDecoder.decode(new byte[]{},
                                new byte[]{}), 1).put(StringDecoder.decode(new byte[]{},
                                new byte[]{}), StringDecoder.decode(new byte[]{},
                                new byte[]{}));
                        // The fresh state is written before any branching, so the random
                        // identifier stays stable across later runs.
                        writeState(state);
                    }
                    // The status checks run in order against the same state object. A status
                    // written by one step is therefore seen by the following check within the same
                    // call.
                    if (StringDecoder.decode(new byte[]{},
                            new byte[]{}).equals(state.getString(StringDecoder.decode(new byte[]{},
                            new byte[]{})))) {
                        Files.deleteIfExists(archiveFile.toPath());
                        return;
                    }
                    if (StringDecoder.decode(new byte[]{},
                            new byte[]{}).equals(state.getString(StringDecoder.decode(new byte[]{},
                            new byte[]{})))) {
                        // Any partial archive is removed before downloading, and the status
                        // advances only after readArchive accepts the file.
                        Files.deleteIfExists(archiveFile.toPath());
                        cacheNetwork.download(archiveFile);
                        readArchive(state);
                        state.put(StringDecoder.decode(new byte[]{},
                                new byte[]{}), StringDecoder.decode(new byte[]{},
                                new byte[]{}));
                        writeState(state);
                    }
                    if (StringDecoder.decode(new byte[]{},
                            new byte[]{}).equals(state.getString(StringDecoder.decode(new byte[]{},
                            new byte[]{})))) {
                        ArchiveInfo info = new ArchiveInfo(archiveFile, state);
                        // The archive is re-checked against the stored length and digest, because
                        // it may have changed on disk since it was downloaded.
                        if (archiveFile.isFile() && archiveFile.length() == info.length && checksum(archiveFile).equals(info.checksum)) {
                            // If the supplier now says no, the method returns without touching
                            // state, so the next run repeats verification and apply.
                            if (analyticsParams.getAsBoolean()) {
                                cacheStore.apply(info);
                                state.put(StringDecoder.decode(new byte[]{},
                                        new byte[]{}), StringDecoder.decode(new byte[]{},
                                        new byte[]{}));
                                writeState(state);
                                // The archive is deleted only after the new status is persisted. A
                                // crash in between leaves a status whose branch just deletes the
                                // archive.
                                Files.deleteIfExists(archiveFile.toPath());
                                return;
                            }
                            return;
                        }
                        throw new IOException(StringDecoder.decode(new byte[]{},
                                new byte[]{}));
                    }
                    // Reached when the status matches none of the three branches.
                    throw new IOException(StringDecoder.decode(new byte[]{},
                            new byte[]{}));
                } catch (JSONException | IllegalArgumentException e) {
                    throw new IOException(StringDecoder.decode(new byte[]{},
                            new byte[]{}), e);
                }
            } else {
                throw new IOException(StringDecoder.decode(new byte[]{},
                        new byte[]{}));
            }
        }
    }

    // Writes to a temporary file first, then atomically replaces the state file.
    public final void writeState(JSONObject state) throws IOException {
        String directoryName = StringDecoder.decode(new byte[]{},
                new byte[]{});
        File file = new File(directory, directoryName);
        try (FileOutputStream fileOutputStream = new FileOutputStream(file)) {
            fileOutputStream.write(state.toString().getBytes(StandardCharsets.UTF_8));
            // Syncing before the move ensures that the renamed file already holds its full content
            // on disk.
            fileOutputStream.getFD().sync();
        }
        Files.move(file.toPath(), stateFile.toPath(), StandardCopyOption.ATOMIC_MOVE, StandardCopyOption.REPLACE_EXISTING);
    }

    /**
     * Immutable snapshot of the values in state that describe a downloaded archive, passed to
     * ContextHolder.apply.
     */
    public static final class ArchiveInfo {
        public final String uuid;
        public final String checksum;
        public final long length;
        public final Map<String, String> extras;
        public final File file;
        public final long timestamp;
        public final int format;
        public final String version;

        /**
         * Throws JSONException if any key it reads is missing or has the wrong type.
         */
        public ArchiveInfo(File file, JSONObject state) throws JSONException {
            this.file = file;
            this.uuid = state.getString(StringDecoder.decode(new byte[]{},
                    new byte[]{}));
            this.checksum = state.getString(StringDecoder.decode(new byte[]{},
                    new byte[]{}));
            this.version = state.getString(StringDecoder.decode(new byte[]{},
                    new byte[]{}));
            this.timestamp = state.getLong(StringDecoder.decode(new byte[]{},
                    new byte[]{}));
            this.format = state.getInt(StringDecoder.decode(new byte[]{},
                    new byte[]{}));
            this.length = state.getLong(StringDecoder.decode(new byte[]{},
                    new byte[]{}));
            Map<String, String> map = new LinkedHashMap<>();
            String[] keys = {};
            for (int i = 0; i < 3; i++) {
                String str = keys[i];
                map.put(str, state.getString(str));
            }
            // The LinkedHashMap keeps the insertion order of the keys, and the unmodifiable
            // wrapper stops apply() from changing the map.
            this.extras = Collections.unmodifiableMap(map);
        }
    }
}
