/*
 * Adapts the monitor's socket protector to the registry's socket-binder interface: protection is
 * delegated to the protector, while binding goes straight to the Android network, without the
 * protector.
 */
package app.core;

import android.net.Network;

import java.io.FileDescriptor;
import java.io.IOException;

/** Forwards socket protection to the protector and binds sockets to networks. */
public final class SocketBinderAdapter implements NetworkRegistry.SocketBinder {
    /**
     * NetworkMonitor's constructor rejects a null protector before building this adapter.
     */
    public final NetworkMonitor.SocketProtector protector;

    public SocketBinderAdapter(NetworkMonitor.SocketProtector protector) {
        this.protector = protector;
    }

    @Override
    public void protect(FileDescriptor socketDescriptor) throws IOException {
        protector.protect(socketDescriptor);
    }

    @Override
    public void bindSocket(Network network, FileDescriptor socketDescriptor) throws IOException {
        // Network.bindSocket reports failure as an IOException, which propagates unchanged to the
        // caller.
        network.bindSocket(socketDescriptor);
    }
}
