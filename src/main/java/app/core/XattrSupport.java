package app.core;

import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.file.Files;
import java.nio.file.LinkOption;
import java.nio.file.Path;
import java.nio.file.attribute.UserDefinedFileAttributeView;
import java.util.Base64;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Extended attributes in snapshot records: which ones are copied (the "user." namespace), how many
 * bytes a record carries, and putting them back on a restored file. The record keys are the
 * snapshot store's own, which are hidden strings here.
 */
public final class XattrSupport {
    public static final String userPrefix = "user.";
    public static final String listKey = StringDecoder.decode(new byte[]{}, new byte[]{});
    public static final String nameKey = StringDecoder.decode(new byte[]{}, new byte[]{});
    public static final String valueKey = StringDecoder.decode(new byte[]{}, new byte[]{});

    private XattrSupport() {
    }

    public static boolean isCopyable(String name) {
        return name.startsWith(userPrefix) && name.length() > userPrefix.length();
    }

    public static void checkXattrAccess(Path file) throws IOException {
        if (Files.isSymbolicLink(file)) {
            throw new IOException("extended attributes of a link: " + file);
        }
    }

    public static void addXattrBytes(JSONArray xattrs, long[] total) throws IOException {
        for (int i = 0; i < xattrs.length(); i++) {
            JSONObject xattr = SnapshotStore.getObject(xattrs, i);
            total[0] += SnapshotStore.getString(nameKey, xattr).length() + value(xattr).length;
        }
    }

    public static void accountXattrs(JSONObject entry, long[] total) throws IOException {
        JSONArray xattrs = SnapshotStore.getArray(listKey, entry);
        for (int i = 0; i < xattrs.length(); i++) {
            if (!isCopyable(SnapshotStore.getString(nameKey, SnapshotStore.getObject(xattrs, i)))) {
                throw new IOException("extended attribute not copied by snapshots");
            }
        }
        addXattrBytes(xattrs, total);
    }

    public static void restoreXattrs(Path file, JSONObject entry) throws IOException {
        JSONArray xattrs = SnapshotStore.getArray(listKey, entry);
        UserDefinedFileAttributeView view = Files.getFileAttributeView(file, UserDefinedFileAttributeView.class, LinkOption.NOFOLLOW_LINKS);
        for (int i = 0; i < xattrs.length(); i++) {
            JSONObject xattr = SnapshotStore.getObject(xattrs, i);
            String name = SnapshotStore.getString(nameKey, xattr);
            if (!isCopyable(name) || view == null) {
                throw new IOException("cannot restore extended attribute " + name);
            }
            view.write(name.substring(userPrefix.length()), ByteBuffer.wrap(value(xattr)));
        }
    }

    private static byte[] value(JSONObject xattr) throws IOException {
        try {
            return Base64.getDecoder().decode(SnapshotStore.getString(valueKey, xattr));
        } catch (IllegalArgumentException e) {
            throw new IOException("bad extended attribute value", e);
        }
    }
}
