package app.core;

import android.app.Activity;
import android.widget.LinearLayout;

import java.io.File;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.file.Files;
import java.nio.file.LinkOption;
import java.nio.file.Path;
import java.nio.file.attribute.UserDefinedFileAttributeView;
import java.util.function.Predicate;

/**
 * Kind-switch helper. Handed to the directory copiers it carries a file's extended attributes over
 * to its copy; kind 24 is the walk filter that keeps plain files. Also makes the screens' linear layouts.
 */
public final class SdkHelper implements Predicate<File> {
    public final int kind;

    public SdkHelper(int kind) {
        this.kind = kind;
    }

    public static LinearLayout createLayout(Activity activity, int orientation) {
        LinearLayout layout = new LinearLayout(activity);
        layout.setOrientation(orientation);
        return layout;
    }

    public void copyExtendedAttributes(Path source, Path target) throws IOException {
        UserDefinedFileAttributeView from = Files.getFileAttributeView(source, UserDefinedFileAttributeView.class, LinkOption.NOFOLLOW_LINKS);
        UserDefinedFileAttributeView to = Files.getFileAttributeView(target, UserDefinedFileAttributeView.class, LinkOption.NOFOLLOW_LINKS);
        if (from == null || to == null) {
            return;
        }
        for (String name : from.list()) {
            ByteBuffer value = ByteBuffer.allocate(from.size(name));
            from.read(name, value);
            value.flip();
            to.write(name, value);
        }
    }

    @Override
    public boolean test(File file) {
        return file.isFile();
    }
}
