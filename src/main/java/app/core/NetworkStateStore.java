package app.core;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardCopyOption;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.locks.ReentrantReadWriteLock;

/**
 * The network-state store a running NetworkMonitor keeps in an instance directory: each snapshot is written
 * atomically to one file there. While a directory is open here its engine is online, so its endpoint status
 * (CacheStore) is the single online table.
 *
 * <p>File format (little-endian): int 1, long session key id, long session key secret, long epoch, long default
 * network handle, int network count, then per network: long handle, long transport bits, long capability bits,
 * int upstream kbps, int downstream kbps.
 */
public final class NetworkStateStore {
    public static final String FILE_NAME = "network-state";
    public static final ReentrantReadWriteLock registryLock = new ReentrantReadWriteLock();
    public static final Map<String, NetworkStateStore> openDirs = new HashMap<>();

    public final String path;
    public final NetworkMonitor monitor;
    public volatile long epoch;

    public NetworkStateStore(String path, NetworkMonitor monitor) {
        this.path = path;
        this.monitor = monitor;
    }

    /** The status of a config file's directory while an engine has it open, else null. */
    public static RecordParser.Table lookup(File configFile, boolean useOnline) throws IOException {
        String path = configFile.getAbsoluteFile().getParentFile().getCanonicalPath();
        registryLock.readLock().lock();
        try {
            NetworkStateStore registry = openDirs.get(path);
            return registry == null ? null : RecordParser.createSingle(registry.epoch, 2, "");
        } finally {
            registryLock.readLock().unlock();
        }
    }

    public static NetworkStateStore open(File directory, NetworkMonitor monitor) throws IOException {
        String path = directory.getCanonicalPath();
        if (!directory.isDirectory()) {
            throw new IOException(path);
        }
        registryLock.writeLock().lock();
        try {
            if (openDirs.containsKey(path)) {
                throw new IOException(path);
            }
            NetworkStateStore registry = new NetworkStateStore(path, monitor);
            openDirs.put(path, registry);
            return registry;
        } finally {
            registryLock.writeLock().unlock();
        }
    }

    public SnapshotRecords.Head write(NetworkMonitor.NetworkSnapshot snapshot) throws IOException {
        NetworkMonitor.NetworkEntry[] networks = snapshot.getNetworks();
        ByteBuffer buffer = ByteBuffer.allocate(40 + networks.length * 32).order(ByteOrder.LITTLE_ENDIAN);
        buffer.putInt(1).putLong(snapshot.sessionKeyId).putLong(snapshot.sessionKeySecret)
                .putLong(snapshot.epoch).putLong(snapshot.defaultNetworkHandle).putInt(networks.length);
        for (NetworkMonitor.NetworkEntry entry : networks) {
            NetworkMonitor.CapabilitySnapshot capabilities = entry.capabilities;
            buffer.putLong(entry.handle);
            buffer.putLong(capabilities == null ? 0L : bits(capabilities.transportIds));
            buffer.putLong(capabilities == null ? 0L : bits(capabilities.capabilityIds));
            buffer.putInt(capabilities == null ? 0 : capabilities.upstreamKbps);
            buffer.putInt(capabilities == null ? 0 : capabilities.downstreamKbps);
        }
        Path dir = new File(path).toPath();
        Path temp = Files.createTempFile(dir, FILE_NAME, ".tmp");
        try {
            try (FileOutputStream out = new FileOutputStream(temp.toFile())) {
                out.write(buffer.array());
                out.getFD().sync();
            }
            Files.move(temp, dir.resolve(FILE_NAME), StandardCopyOption.ATOMIC_MOVE, StandardCopyOption.REPLACE_EXISTING);
        } finally {
            Files.deleteIfExists(temp);
        }
        epoch = snapshot.epoch;
        return new SnapshotRecords.Head(snapshot.epoch, networks.length);
    }

    public static long bits(int[] ids) {
        long bits = 0L;
        for (int id : ids) {
            bits |= 1L << id;
        }
        return bits;
    }

    public void close() {
        registryLock.writeLock().lock();
        try {
            openDirs.remove(path, this);
        } finally {
            registryLock.writeLock().unlock();
        }
    }

    /** Held by CacheStore while it writes a directory's status itself: it holds the registry's read lock. */
    public static final class LockToken implements AutoCloseable {
        @Override
        public void close() {
            registryLock.readLock().unlock();
        }
    }
}
