/*
 * A value type pairing a root file with its list of path segments; equality, hash code and text
 * are all derived from both fields.
 */
package app.core;

import java.io.File;
import java.util.List;

public final class FilePathComponents {
    public final File root;
    public final List<File> segments;

    public FilePathComponents(File root, List<? extends File> segments) {
        this.root = root;
        // The list is kept as given and not copied, so later changes to it also change the results
        // of equals and hashCode.
        this.segments = (List<File>) segments;
    }

    @Override
    public boolean equals(Object other) {
        if (this == other) {
            return true;
        }
        else {
            if (other instanceof FilePathComponents) {
                FilePathComponents that = (FilePathComponents) other;
                if (Checks.areEqual(this.root, ((FilePathComponents) other).root)) {
                    if (Checks.areEqual(this.segments, that.segments)) {
                        return true;
                    }
                }
            }

            return false;
        }
    }

    @Override
    public int hashCode() {
        // Needs both root and segments to be non-null; otherwise this throws NullPointerException.
        return this.root.hashCode() * 31 + this.segments.hashCode();
    }

   @Override
   public String toString() {
      return "FilePathComponents(root=" + this.root + ", segments=" + this.segments + ')';
   }
}
