package app.core;

import android.net.ConnectivityManager;
import android.net.LinkProperties;
import android.net.Network;
import android.net.NetworkCapabilities;
import android.net.NetworkRequest;
import android.os.Build;
import android.os.Handler;
import android.os.Parcel;
import android.os.ParcelFileDescriptor;
import android.system.ErrnoException;
import android.system.OsConstants;

import java.io.File;
import java.io.FileDescriptor;
import java.io.IOException;
import java.security.SecureRandom;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.Objects;
import java.util.Random;

/**
 * Android network observer: tracks every network and the default network in a {@link NetworkRegistry},
 * and mirrors the per-network state to a {@link NetworkStateStore} store once one is opened.
 *
 * <p>An <strong>epoch</strong> counter is bumped on every accepted change: a network added, removed or
 * with new capabilities or link properties, or a changed default network. A bump that would overflow the
 * epoch stops the monitor and throws rather than wrapping.
 *
 * <p>Callers identify themselves with the two random session keys; calls with other keys get
 * {@code -ESTALE}. Callbacks only act while the monitor is started and not stopped, and all state
 * changes happen under {@code lock}. Once stopped, the monitor cannot be started again.
 */
public final class NetworkMonitor implements AutoCloseable {

    /** A per-network capability fact, compared field by field on {@code onCapabilitiesChanged}. */
    public static final class CapabilitySnapshot {
        public final int[] capabilityIds;
        public final int[] transportIds;
        public final int upstreamKbps;
        public final int downstreamKbps;
        public final Integer signalStrength; // null = unspecified (pre-API-29 or sentinel)

        /** Build from an android {@link NetworkCapabilities}. */
        public CapabilitySnapshot(NetworkCapabilities c) {
            this.capabilityIds = Build.VERSION.SDK_INT >= Build.VERSION_CODES.S
                ? c.getCapabilities().clone()
                : collectIds(c, false);
            this.transportIds = collectIds(c, true);
            this.upstreamKbps = c.getLinkUpstreamBandwidthKbps();
            this.downstreamKbps = c.getLinkDownstreamBandwidthKbps();
            int rssi = Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q
                ? c.getSignalStrength() : Integer.MIN_VALUE;
            this.signalStrength =
                (rssi == Integer.MIN_VALUE) ? null : Integer.valueOf(rssi);
        }

        /** Collects the capability or transport ids 0..63 that the object reports. */
        public static int[] collectIds(NetworkCapabilities c, boolean transports) {
            int[] ids = new int[64];
            int n = 0;
            for (int id = 0; id < 64; id++) {
                boolean present = transports
                    ? c.hasTransport(id)
                    : c.hasCapability(id);
                if (present) ids[n++] = id;
            }
            return Arrays.copyOf(ids, n);
        }

        public final int[] getCapabilityIds() { return capabilityIds.clone(); }

        public final int[] getTransportIds() { return transportIds.clone(); }
    }

    /** Immutable state of one tracked network: its registry handle and the latest snapshots. */
    public static final class NetworkEntry {
        public final long handle;
        public final CapabilitySnapshot capabilities;
        public final LinkProperties linkProperties;

        public NetworkEntry(long handle, CapabilitySnapshot capabilities, LinkProperties linkProperties) {
            this.handle = handle;
            this.capabilities = capabilities;
            this.linkProperties = linkProperties;
        }

        /** Whether both callback-owned capability and link-property snapshots have arrived. */
        public final boolean isComplete() { return capabilities != null && linkProperties != null; }

        /** A copy of the link properties, or null if none have arrived yet. */
        public final LinkProperties getLinkPropertiesCopy() {
            return linkProperties == null ? null : copyLinkProperties(linkProperties);
        }
    }

    /**
     * Complete input for one store write. Construction copies the entry array and
     * collects the handle of every entry; {@link #getNetworks()} returns a fresh copy.
     */
    public static final class NetworkSnapshot {
        public final long sessionKeyId;
        public final long sessionKeySecret;
        public final long epoch;
        public final long defaultNetworkHandle;
        public final NetworkEntry[] networks;
        public final long[] networkHandles;

        public NetworkSnapshot(long sessionKeyId, long sessionKeySecret, long epoch, long defaultNetworkHandle,
                NetworkEntry[] networks) {
            this.sessionKeyId = sessionKeyId;
            this.sessionKeySecret = sessionKeySecret;
            this.epoch = epoch;
            this.defaultNetworkHandle = defaultNetworkHandle;
            this.networks = networks.clone();
            this.networkHandles = new long[networks.length];
            for (int index = 0; index < networks.length; ++index) {
                this.networkHandles[index] = networks[index].handle;
            }
        }

        public final NetworkEntry[] getNetworks() { return networks.clone(); }
    }

    public final ConnectivityManager connectivityManager;
    public final Handler handler;
    public final NetworkRegistry binder;
    public final long sessionKeyId;
    public final long sessionKeySecret;
    public final Object lock = new Object();

    public NetworkStateStore store;
    public boolean retryPending;
    public final DispatchTask retryTask = new DispatchTask(9, this); // hoisted: removeCallbacks needs the same runnable
    public boolean started;
    public boolean stopped;
    public long epoch;
    public Network defaultNetwork;
    public final LinkedHashMap<Network, NetworkEntry> networks = new LinkedHashMap<>();
    public boolean defaultCallbackRegistered;
    public boolean callbackRegistered;


    // Tracks every network; runs on `handler` and ignores events unless the monitor is active.
    public final ConnectivityManager.NetworkCallback networkCallback = new ConnectivityManager.NetworkCallback() {
        @Override
        public void onAvailable(Network network) {
            synchronized (lock) {
                if (!isActive()) return;
                long previousEpoch = binder.defaultHandle();
                long handle = binder.register(network);
                boolean addedEntry = !networks.containsKey(network);
                if (addedEntry) networks.put(network, new NetworkEntry(handle, null, null));
                if (network.equals(defaultNetwork)) binder.setDefault(network);
                if (addedEntry || previousEpoch != binder.defaultHandle()) bumpEpoch();
            }
        }
        @Override
        public void onCapabilitiesChanged(Network n, NetworkCapabilities caps) {
            synchronized (lock) {
                if (!isActive()) return;
                NetworkEntry tracked = networks.get(n);
                if (tracked == null) return;
                Objects.requireNonNull(caps, StringDecoder.decode(new byte[]{},
                    new byte[]{}));
                CapabilitySnapshot changed = new CapabilitySnapshot(caps);
                CapabilitySnapshot current = tracked.capabilities;
                if (current != null &&
                    changed.upstreamKbps == current.upstreamKbps
                    && changed.downstreamKbps == current.downstreamKbps
                    && Objects.equals(changed.signalStrength, current.signalStrength)
                    && Arrays.equals(changed.capabilityIds, current.capabilityIds)
                    && Arrays.equals(changed.transportIds, current.transportIds)) {
                    return;
                }
                networks.put(n, new NetworkEntry(
                    tracked.handle, changed, tracked.linkProperties));
                bumpEpoch();
            }
        }
        @Override
        public void onLinkPropertiesChanged(Network n, LinkProperties lp) {
            synchronized (lock) {
                if (!isActive()) return;
                NetworkEntry tracked = networks.get(n);
                if (tracked == null) return;
                Objects.requireNonNull(lp, StringDecoder.decode(new byte[]{},
                    new byte[]{}));
                LinkProperties changed = copyLinkProperties(lp);
                if (changed.equals(tracked.linkProperties)) return;
                networks.put(n, new NetworkEntry(
                    tracked.handle, tracked.capabilities, changed));
                bumpEpoch();
            }
        }
        @Override
        public void onLost(Network n) {
            synchronized (lock) {
                if (!isActive()) return;
                if (!networks.containsKey(n)) return;
                binder.unregister(n);
                networks.remove(n);
                if (n.equals(defaultNetwork)) {
                    defaultNetwork = null;
                }
                bumpEpoch();
            }
        }
    };

    public final ConnectivityManager.NetworkCallback defaultNetworkCallback = new ConnectivityManager.NetworkCallback() {
        @Override
        public void onAvailable(Network network) {
            synchronized (lock) {
                if (!isActive()) return;
                long previousEpoch = binder.defaultHandle();
                defaultNetwork = network;
                binder.setDefault(networks.containsKey(network) ? network : null);
                if (previousEpoch != binder.defaultHandle()) bumpEpoch();
            }
        }
        @Override
        public void onLost(Network network) {
            synchronized (lock) {
                if (!isActive() || !network.equals(defaultNetwork)) return;
                boolean change = binder.defaultHandle() != 0;
                defaultNetwork = null;
                binder.setDefault(null);
                if (change) bumpEpoch();
            }
        }
    };

    public NetworkMonitor(ConnectivityManager connectivityManager, Handler handler,
            SocketProtector socketProtector) {
        this.connectivityManager = Objects.requireNonNull(connectivityManager,
            StringDecoder.decode(new byte[]{},
            new byte[]{}));
        this.handler = Objects.requireNonNull(handler,
            StringDecoder.decode(new byte[]{},
            new byte[]{}));
        Random random = new SecureRandom();
        long sessionKeyId;
        long sessionKeySecret;
        do {
            sessionKeyId = random.nextLong();
            sessionKeySecret = random.nextLong();
        } while (sessionKeyId == 0 && sessionKeySecret == 0);
        this.sessionKeyId = sessionKeyId;
        this.sessionKeySecret = sessionKeySecret;
        this.binder = new NetworkRegistry(new SocketBinderAdapter(
            Objects.requireNonNull(socketProtector, StringDecoder.decode(new byte[]{},
                new byte[]{}))));
    }

    public static LinkProperties copyLinkProperties(LinkProperties properties) {
        Parcel parcel = Parcel.obtain();
        try {
            properties.writeToParcel(parcel, 0);
            parcel.setDataPosition(0);
            return LinkProperties.CREATOR.createFromParcel(parcel);
        } finally {
            parcel.recycle();
        }
    }

    public final void requireActive() {
        if (!isActive()) {
            throw new IllegalStateException(StringDecoder.decode(new byte[]{},
                new byte[]{}));
        }
    }

    public final boolean isActive() {
        return started && !stopped;
    }

    @Override
    public void close() {
        synchronized (lock) {
            stop();
            RuntimeException failure = unregisterCallbacks();
            if (failure != null) throw failure;
        }
    }

    /** Writes the current snapshot to the store; on failure schedules one retry while active. */
    public final SnapshotRecords.Head writeSnapshot() throws IOException {
        Handler handler = this.handler;
        DispatchTask retryTask = this.retryTask;
        try {
            SnapshotRecords.Head snapshotHead = store.write(
                snapshot());
            if (retryPending) {
                handler.removeCallbacks(retryTask);
            }
            retryPending = false;
            return snapshotHead;
        } catch (IOException | RuntimeException writeFailed) {
            if (!retryPending && isActive()) {
                retryPending = handler.postDelayed(retryTask, 1_000L);
            }
            throw writeFailed;
        }
    }

    /**
     * Opens the store on first use and writes the current snapshot.
     */
    public final void openStore(File cacheDirectory) throws IOException {
        synchronized (lock) {
            requireActive();
            if (store == null) {
                store = NetworkStateStore.open(
                    cacheDirectory, this);
            }
            writeSnapshot();
        }
    }

    /** Looks up a value in the registry for callers holding both session keys; negative errno on failure. */
    public long queryNetwork(long callerKeyId, long callerKeySecret, int request) {
        synchronized (lock) {
            if (isActive()) {
                if (callerKeyId == sessionKeyId && callerKeySecret == sessionKeySecret) {
                    try {
                        return binder.query(request);
                    } catch (NetworkRegistry.NoNetworkException ignored) {
                        return -OsConstants.ENONET;
                    } catch (UnsupportedOperationException ignored) {
                        return -OsConstants.EOPNOTSUPP;
                    } catch (IllegalArgumentException ignored) {
                        return -OsConstants.EINVAL;
                    } catch (RuntimeException ignored) {
                        return -OsConstants.EIO;
                    }
                }
                return -OsConstants.ESTALE;
            }
        }
        return -108L;
    }

    /** Both session keys, the epoch, the default handle, then one handle per tracked network. */
    public long[] snapshotIds() {
        synchronized (lock) {
            requireActive();
            int total = networks.size();
            long[] ids = new long[total + 4];
            ids[0] = sessionKeyId;
            ids[1] = sessionKeySecret;
            ids[2] = epoch;
            ids[3] = binder.defaultHandle();

            int index = 4;
            for (NetworkEntry entry : networks.values()) {
                ids[index++] = entry.handle;
            }
            return ids;
        }
    }

    /**
     * The current state as one snapshot, taken under {@link #lock}.
     */
    public final NetworkSnapshot snapshot() {
        synchronized (lock) {
            requireActive();
            return new NetworkSnapshot(sessionKeyId, sessionKeySecret, epoch, binder.defaultHandle(),
                networks.values().toArray(new NetworkEntry[0]));
        }
    }

    public void start() {
        synchronized (lock) {
            if (stopped) {
                throw new IllegalStateException(StringDecoder.decode(new byte[]{},
                    new byte[]{}));
            }
            if (!started) {
                started = true;
                try {
                    NetworkRequest networkRequest = new NetworkRequest.Builder()
                        .removeCapability(NetworkCapabilities.NET_CAPABILITY_NOT_VPN)
                        .build();
                    callbackRegistered = true;
                    connectivityManager.registerNetworkCallback(
                    networkRequest, networkCallback, handler);
                    defaultCallbackRegistered = true;
                    connectivityManager.registerDefaultNetworkCallback(
                        defaultNetworkCallback, handler);
                } catch (RuntimeException registrationFailed) {
                    stop();
                    RuntimeException cleanupFailure = unregisterCallbacks();
                    if (cleanupFailure != null && cleanupFailure != registrationFailed) {
                        registrationFailed.addSuppressed(cleanupFailure);
                    }
                    throw registrationFailed;
                }
            }
        }
    }

    /** android socket protection entry. */
    public interface SocketProtector {
        void protect(FileDescriptor socketDescriptor) throws IOException;
    }

    /** Binds a socket descriptor to the network with the given handle; returns 0 or a negative errno. */
    public int protectSocket(long callerKeyId, long callerKeySecret,
            long expectedNetworkHandle, int socketDescriptor) {
        synchronized (lock) {
            if (!isActive()) return -108;
            if (callerKeyId != sessionKeyId || callerKeySecret != sessionKeySecret) return -OsConstants.ESTALE;
            ParcelFileDescriptor socket = null;
            try {
                socket = ParcelFileDescriptor.fromFd(socketDescriptor);
                binder.bindSocket(expectedNetworkHandle,
                    socket.getFileDescriptor());
                return 0;
            } catch (NetworkRegistry.NoNetworkException ignored) {
                return -OsConstants.ENONET;
            } catch (IOException systemFailure) {
                for (Throwable cause = systemFailure; cause != null; cause = cause.getCause()) {
                    if (cause instanceof ErrnoException) {
                        int errno = ((ErrnoException) cause).errno;
                        return -(errno > 0 ? errno : OsConstants.EIO);
                    }
                }
                return -OsConstants.EIO;
            } catch (SecurityException ignored) {
                return -OsConstants.EACCES;
            } catch (IllegalArgumentException ignored) {
                return -OsConstants.EINVAL;
            } catch (RuntimeException ignored) {
                return -OsConstants.EIO;
            } finally {
                if (socket != null) {
                    try {
                        socket.close();
                    } catch (IOException ignored) {
                        // A closed duplicate cannot be repaired and must not change the result.
                    }
                }
            }
        }
    }

    /** Cancels a pending retry, closes the store, forgets all networks and closes the registry. */
    public final void stop() {
        if (retryPending) handler.removeCallbacks(retryTask);
        retryPending = false;
        if (store != null) {
            store.close();
            store = null;
        }
        stopped = true;
        defaultNetwork = null;
        networks.clear();
        binder.close();
    }

    /**
     * Advance the epoch exactly once for an accepted, observable state change. The caller already
     * updated the registry and retained map within the same synchronized callback.
     */
    public final void bumpEpoch() {
        if (epoch == Long.MAX_VALUE) {
            // Full teardown before the exception escapes, so nothing stays registered past an overflowed epoch.
            stop();
            throw new IllegalStateException(StringDecoder.decode(new byte[]{},
                new byte[]{}));
        }
        ++epoch;
        if (store != null) {
            try {
                writeSnapshot();
            } catch (IOException | RuntimeException ignored) {
                StringDecoder.decode(new byte[]{},
                    new byte[]{});
                StringDecoder.decode(new byte[]{},
                    new byte[]{});
                // writeSnapshot schedules a retry on failure.
            }
        }
    }

    public final RuntimeException unregisterCallbacks() {
        RuntimeException failure = null;
        if (defaultCallbackRegistered) {
            try {
                connectivityManager.unregisterNetworkCallback(defaultNetworkCallback);
                defaultCallbackRegistered = false;
            } catch (RuntimeException unregisterFailed) {
                failure = unregisterFailed;
            }
        }
        if (callbackRegistered) {
            try {
                connectivityManager.unregisterNetworkCallback(networkCallback);
                callbackRegistered = false;
            } catch (RuntimeException unregisterFailed) {
                if (failure == null) {
                    failure = unregisterFailed;
                } else if (failure != unregisterFailed) {
                    failure.addSuppressed(unregisterFailed);
                }
            }
        }
        return failure;
    }
}
