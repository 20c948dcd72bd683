package app.core;

import android.net.Network;

import java.io.FileDescriptor;
import java.io.IOException;
import java.util.LinkedHashMap;

/**
 * The networks NetworkMonitor tracks, by handle (Network.getNetworkHandle, the value the native side binds
 * sockets with), plus the default one. Binds a socket to a tracked network through its SocketBinder.
 */
public final class NetworkRegistry {
    public final SocketBinder binder;
    public final LinkedHashMap<Long, Network> networks = new LinkedHashMap<>();
    public long defaultHandle;

    public NetworkRegistry(SocketBinder binder) {
        this.binder = binder;
    }

    public synchronized long defaultHandle() {
        return defaultHandle;
    }

    public synchronized long register(Network network) {
        long handle = network.getNetworkHandle();
        networks.put(handle, network);
        return handle;
    }

    /** Makes a registered network the default; null (or an unknown network) clears it. */
    public synchronized void setDefault(Network network) {
        defaultHandle = network != null && networks.containsKey(network.getNetworkHandle())
                ? network.getNetworkHandle() : 0L;
    }

    public synchronized void unregister(Network network) {
        long handle = network.getNetworkHandle();
        networks.remove(handle);
        if (defaultHandle == handle) {
            defaultHandle = 0L;
        }
    }

    /** Request 0: the default network's handle. */
    public synchronized long query(int request) {
        if (request < 0) {
            throw new IllegalArgumentException(String.valueOf(request));
        }
        if (request != 0) {
            throw new UnsupportedOperationException(String.valueOf(request));
        }
        if (defaultHandle == 0L) {
            throw new NoNetworkException();
        }
        return defaultHandle;
    }

    /** Protects the socket from the VPN and binds it to the network with the handle (0: the default network). */
    public void bindSocket(long handle, FileDescriptor socket) throws IOException {
        Network network;
        synchronized (this) {
            network = networks.get(handle == 0L ? defaultHandle : handle);
        }
        if (network == null) {
            throw new NoNetworkException();
        }
        binder.protect(socket);
        binder.bindSocket(network, socket);
    }

    public synchronized void close() {
        networks.clear();
        defaultHandle = 0L;
    }

    public interface SocketBinder {
        void protect(FileDescriptor socketDescriptor) throws IOException;

        void bindSocket(Network network, FileDescriptor socketDescriptor) throws IOException;
    }

    /** No tracked network has the requested handle. */
    public static final class NoNetworkException extends RuntimeException {
    }
}
