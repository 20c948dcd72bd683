package app.core;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.MessageDigest;
import java.util.ArrayDeque;
import java.util.List;

import org.json.JSONObject;

/*
 * The analytics batches waiting for upload, oldest first, kept in one file (in the no-backup
 * folder) so they outlive the process. The file's first line names the config they were made
 * under; batches of another config are dropped when a config is applied.
 */
public final class EventStore {
    public final File file;
    public final ArrayDeque<CallbackInfo> pending = new ArrayDeque<>();
    public String owner = "";

    public EventStore(File file) {
        this.file = file;
    }

    // A config was applied: keeps the stored batches if they were made under the same one.
    public final synchronized void append(String owner) {
        pending.clear();
        try {
            List<String> lines = Files.readAllLines(file.toPath(), StandardCharsets.UTF_8);
            if (!lines.isEmpty() && lines.get(0).equals(owner)) {
                for (String line : lines.subList(1, lines.size())) {
                    String[] parts = line.split("\t", 3);
                    if (parts.length == 3) {
                        pending.add(new CallbackInfo(parts[0], parts[1], parts[2]));
                    }
                }
            }
        } catch (IOException | RuntimeException ignored) {
        }
        this.owner = owner;
        save();
    }

    // Queues a batch (one-line JSON) and writes the store; false if it could not be written.
    public final synchronized boolean add(String id, String json) {
        CallbackInfo info = new CallbackInfo(id, digest(json), json);
        pending.add(info);
        if (!save()) {
            pending.removeLast();
            return false;
        }
        return true;
    }

    public final synchronized boolean save() {
        StringBuilder text = new StringBuilder(owner).append('\n');
        for (CallbackInfo info : pending) {
            text.append(info.id).append('\t').append(info.value).append('\t').append(info.body).append('\n');
        }
        File temp = new File(file.getPath() + ".tmp");
        try (FileOutputStream out = new FileOutputStream(temp)) {
            out.write(text.toString().getBytes(StandardCharsets.UTF_8));
            out.getFD().sync();
        } catch (IOException e) {
            temp.delete();
            return false;
        }
        return temp.renameTo(file);
    }

    public final synchronized void clear() {
        pending.clear();
        owner = "";
        file.delete();
    }

    // The server's receipt names the batch it took.
    public static boolean isValid(JSONObject request, JSONObject receipt) {
        String id = request.optString(StringDecoder.decode(new byte[]{}, new byte[]{}));
        return !id.isEmpty() && id.equals(receipt.optString(StringDecoder.decode(new byte[]{}, new byte[]{})));
    }

    public static String digest(String body) {
        try {
            byte[] hash = MessageDigest.getInstance("SHA-256").digest(body.getBytes(StandardCharsets.UTF_8));
            StringBuilder hex = new StringBuilder();
            for (byte b : hash) {
                hex.append(Character.forDigit((b >> 4) & 0xF, 16)).append(Character.forDigit(b & 0xF, 16));
            }
            return hex.toString();
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    // One stored batch: its id, the value sent with it (the body's SHA-256) and the body.
    public static final class CallbackInfo {
        public final String id;
        public final String value;
        public final String body;

        public CallbackInfo(String id, String value, String body) {
            this.id = id;
            this.value = value;
            this.body = body;
        }
    }
}
