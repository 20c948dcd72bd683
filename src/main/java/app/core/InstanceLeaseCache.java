/*
 * Keeps at most one running native engine per canonical store path, and lets no two active stores
 * share a root version. acquire validates a signature (the version plus a digest of the key), then
 * reuses or creates the lease. It starts the engine from the factory, opens the store, and calls
 * the hook until it succeeds once. release runs the caller's stop action, then notifies the hook,
 * closes the engine and moves the signature from activeEntries to retiredEntries. Both methods are
 * synchronized on the cache, so the two maps are changed under one lock.
 */
package app.core;

import android.content.Context;

import java.io.File;
import java.io.IOException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Arrays;
import java.util.Collection;
import java.util.HashMap;
import java.util.Objects;

public final class InstanceLeaseCache {
    // Active leases, keyed by canonical store path.
    public final HashMap activeEntries = new HashMap();
    // Signatures of released leases, keyed by canonical store path.
    public final HashMap retiredEntries = new HashMap();
    public final EngineFactory factory;
    public final Hook handler;
    /**
     * The only constructor sets this to true, so every acquire opens the store file.
     */
    public final boolean lockFiles;

    public InstanceLeaseCache(AppBootstrap factory, Hook handler) {
        lockFiles = true;
        this.factory = factory;
        this.handler = handler;
    }

    /**
     * The shared cache passes acquire and release straight to the native library.
     */
    public static final InstanceLeaseCache DEFAULT_INSTANCE =
            new InstanceLeaseCache(new AppBootstrap(15), new Hook() {
                @Override
                public int onAcquire(int version, byte[] key, NetworkMonitor engine) {
                    return NativeLib.acquireEngine(version, key, engine);
                }

                @Override
                public void onRelease(int version) {
                    NativeLib.releaseEngine(version);
                }
            });

    /**
     * A null or empty path is rejected. getCanonicalPath resolves "." and ".." and symbolic links,
     * so two spellings of one store map to the same entry.
     */
    public static String canonicalPath(String path) throws IOException {
        if (path == null || path.isEmpty()) {
            throw new IOException(StringDecoder.decode(new byte[]{},
                    new byte[]{}));
        }
        return new File(path).getCanonicalPath();
    }

    /**
     * Starts or reuses the runtime lease for an instance store.
     *
     * Fails if the path is held with another version or key, if the same version and
     * key were released for the path, or if another active store uses the version.
     * The copy of the key handed to the native hook is zeroed afterwards.
     */
    public synchronized void acquire(Context context, String rawPath, int rootVersion,
            byte[] databaseKey) throws IOException {
        String path = canonicalPath(rawPath);
        // The signature is built first, so a bad version or key fails before any map is read.
        Signature2 signature = new Signature2(rootVersion, databaseKey);
        Lease lease = (Lease) activeEntries.get(path);
        if (lease != null) {
            // An active lease may only be reused with the same version and key.
            if (lease.released || lease.signature.version != rootVersion
                    || !MessageDigest.isEqual(lease.signature.digest, signature.digest)) {
                throw new IOException(StringDecoder.decode(new byte[]{},
                        new byte[]{}));
            }
        }
        if (lease == null) {
            Signature2 retired = (Signature2) retiredEntries.get(path);
            if (retired != null && retired.version == rootVersion
                    && MessageDigest.isEqual(retired.digest, signature.digest)) {
                throw new IOException(StringDecoder.decode(new byte[]{},
                        new byte[]{}));
            }
            // Versions must be unique across stores: if store A holds version 3, acquiring store B
            // with version 3 throws.
            for (Lease item : (Collection<Lease>) activeEntries.values()) {
                if (item.signature.version == rootVersion) {
                    throw new IOException(StringDecoder.decode(new byte[]{},
                            new byte[]{}));
                }
            }
            // The engine gets the application context rather than the caller's; a null one throws
            // NullPointerException.
            Context applicationContext = context.getApplicationContext();
            Objects.requireNonNull(applicationContext,
                    StringDecoder.decode(new byte[]{},
                    new byte[]{}));
            NetworkMonitor engine = factory.create(applicationContext);
            // start runs before the lease is recorded, so an exception here leaves both maps
            // unchanged.
            engine.start();
            lease = new Lease(signature, engine);
            activeEntries.put(path, lease);
            retiredEntries.remove(path);
        }
        if (lockFiles) {
            // This runs on every acquire, including when an existing lease is reused.
            lease.engine.openStore(new File(path));
        }
        // A nonzero status leaves ready false, so the next acquire of the same path calls the hook
        // again. The status number is appended to the error message.
        if (!lease.ready) {
            byte[] keyCopy = databaseKey.clone();
            try {
                int status = handler.onAcquire(rootVersion, keyCopy, lease.engine);
                if (status != 0) {
                    throw new IOException(
                            StringDecoder.decode(new byte[]{},
                            new byte[]{}) + status);
                }
                lease.ready = true;
            } finally {
                // Only the copy is wiped, whether the hook succeeds or throws; the caller's array
                // is left as it was.
                Arrays.fill(keyCopy, (byte) 0);
            }
        }
    }

    /**
     * Runs the stop action, then releases the lease held for the store, if any,
     * and remembers its signature as retired.
     */
    public synchronized String release(String rawPath, Stopper action) throws IOException {
        String path = canonicalPath(rawPath);
        // The stop action runs even when no lease exists. If it throws, the lease stays active.
        String result = action.stop();
        Lease lease = (Lease) activeEntries.get(path);
        if (lease != null) {
            lease.released = true;
            handler.onRelease(lease.signature.version);
            lease.engine.close();
            retiredEntries.put(path, lease.signature);
            activeEntries.remove(path);
        }
        return result;
    }

    public interface EngineFactory {
        NetworkMonitor create(Context context);
    }

    public interface Hook {
        int onAcquire(int rootVersion, byte[] databaseKey, NetworkMonitor engine);
        void onRelease(int rootVersion);
    }

    public interface Stopper {
        String stop() throws IOException;
    }

    /**
     * ready turns true after the hook first returns 0; released is set by release just before the
     * engine is closed.
     */
    public static final class Lease {
        public final Signature2 signature;
        public final NetworkMonitor engine;
        public boolean ready;
        public boolean released;

        public Lease(Signature2 signature, NetworkMonitor engine) {
            this.signature = signature;
            this.engine = engine;
        }
    }

    public static final class Signature2 {
        public final int version;
        public final byte[] digest;

        public Signature2(int rootVersion, byte[] databaseKey) throws IOException {
            // The version must be at least 2 and the key exactly 32 bytes, so a 31-byte key or
            // version 1 throws.
            if (rootVersion <= 1 || databaseKey.length != 32) {
                throw new IOException(StringDecoder.decode(new byte[]{},
                        new byte[]{}));
            }
            int accumulated = 0;
            for (byte value : databaseKey) {
                // Rejects an all-zero key; only a digest of the key is kept.
                accumulated |= value;
            }
            if (accumulated == 0) {
                throw new IOException(StringDecoder.decode(new byte[]{},
                        new byte[]{}));
            }
            this.version = rootVersion;
            try {
                // The signature stores a digest instead of the key itself. A missing digest
                // algorithm is treated as impossible and raised as an AssertionError.
                digest = MessageDigest.getInstance(StringDecoder.decode(new byte[]{},
                        new byte[]{})).digest(databaseKey);
            } catch (NoSuchAlgorithmException error) {
                throw new AssertionError(error);
            }
        }
    }
}
