/*
 * Holds a directory together with the application context drawn from the given context, rather
 * than the context itself.
 */
package app.core;

import android.content.Context;

import java.io.File;

public final class StorageLocation {
    public final Context appContext;
    public final File directory;

    public StorageLocation(Context context, File file) {
        this.appContext = context.getApplicationContext();
        this.directory = file;
    }
}
