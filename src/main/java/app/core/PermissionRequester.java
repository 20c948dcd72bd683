/*
 * Holds a pending result supplier, a delivered flag, a lock and a queue; the constructor stores
 * neither argument.
 */
package app.core;

import androidx.activity.ComponentActivity;

import java.util.ArrayList;

public final class PermissionRequester {
    public ValueSupplier<EmptyText> pendingResult;
    public boolean resultDelivered;

    public final Object lock = new Object();
    public final ArrayList queue = new ArrayList<>();

    public PermissionRequester(java.util.concurrent.Executor host, ResultCallback onError) {
    }
}
