package app.core;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.charset.StandardCharsets;
import java.nio.file.CopyOption;
import java.nio.file.Files;
import java.nio.file.LinkOption;
import java.nio.file.Path;
import java.nio.file.StandardCopyOption;
import java.util.ArrayList;
import java.util.Properties;
import java.util.concurrent.locks.ReentrantReadWriteLock;

import org.json.JSONException;
import org.json.JSONObject;

public final class CacheStore {
    public static final String DIR_NAME;
    public final Guard lock;
    public final Source source;

    public CacheStore(ListSource source) {
        this.lock = new AppBootstrap(6);
        this.source = source;
    }

    static {
        DIR_NAME = StringDecoder.decode(new byte[]{}, new byte[]{});
    }

    public static boolean isValidStatus(String status) {
        if (!StringDecoder.decode(new byte[]{}, new byte[]{}).equals(status)) {
            if (!StringDecoder.decode(new byte[]{}, new byte[]{}).equals(status)) {
                return StringDecoder.decode(new byte[]{}, new byte[]{}).equals(status);
            }
        }
        return true;
    }

    public static File getCacheDir(File configFile) {
        if (configFile != null) {
            return new File(configFile.getAbsoluteFile().getParentFile(), DIR_NAME);
        }
        throw new NullPointerException(StringDecoder.decode(new byte[]{}, new byte[]{}));
    }

    public static byte[] readBoundedFile(File file, int maxSize) throws IOException {
        Path path = file.toPath();
        long size = Files.size(path);
        if (Files.isSymbolicLink(path) || !Files.isRegularFile(path, LinkOption.NOFOLLOW_LINKS) || size == 0 || size > ((long) maxSize)) {
            throw new IOException(StringDecoder.decode(new byte[]{}, new byte[]{}) + file.getName());
        }
        ByteArrayOutputStream outputStream = new ByteArrayOutputStream((int) size);
        byte[] buffer = new byte[8192];
        InputStream inputStream = Files.newInputStream(path, LinkOption.NOFOLLOW_LINKS);
        int totalRead = 0;
        try {
            while (true) {
                int count = inputStream.read(buffer);
                if (count < 0) {
                    break;
                } else if (count != 0) {
                    if (totalRead > maxSize - count) {
                        throw new IOException(StringDecoder.decode(new byte[]{}, new byte[]{}));
                    }
                    outputStream.write(buffer, 0, count);
                    totalRead += count;
                }
            }
        } catch (Throwable th) {
            if (inputStream != null) {
                try {
                    inputStream.close();
                } catch (Throwable th2) {
                    th.addSuppressed(th2);
                }
            }
            throw th;
        }
        inputStream.close();
        // Reject the data if the file was swapped or changed while reading
        if (totalRead != size || Files.isSymbolicLink(path)
                || !Files.isRegularFile(path, LinkOption.NOFOLLOW_LINKS) || Files.size(path) != size) {
            throw new IOException(StringDecoder.decode(new byte[]{}, new byte[]{}));
        }
        return outputStream.toByteArray();
    }

    public static String readStatus(File file, File writeDir) throws IOException {
        File cacheDir = getCacheDir(file);
        File statusFile;
        Properties properties;
        byte[] data;
        String status;
        if (Files.exists(cacheDir.toPath(), LinkOption.NOFOLLOW_LINKS)) {
            if (Files.isSymbolicLink(cacheDir.toPath()) || !Files.isRegularFile(cacheDir.toPath(), LinkOption.NOFOLLOW_LINKS)) {
                throw new IOException(StringDecoder.decode(new byte[]{}, new byte[]{}));
            }
            properties = new Properties();
            data = readBoundedFile(cacheDir, 65536);
            properties.load(new ByteArrayInputStream(data));
            status = properties.getProperty(StringDecoder.decode(new byte[]{}, new byte[]{}));
            if (isValidStatus(status)) {
                return status;
            }
            throw new IOException(StringDecoder.formatDecoded(new byte[]{}, new byte[]{}, new StringBuilder(), status));
        }
        statusFile = new File(writeDir, StringDecoder.decode(new byte[]{}, new byte[]{}));
        properties = new Properties();
        data = readBoundedFile(statusFile, 65536);
        properties.load(new ByteArrayInputStream(data));
        status = properties.getProperty(StringDecoder.decode(new byte[]{}, new byte[]{}));
        if (isValidStatus(status)) {
            return status;
        }
        throw new IOException(StringDecoder.formatDecoded(new byte[]{}, new byte[]{}, new StringBuilder(), status));
    }

    public final synchronized RecordParser.Table open(File configFile, boolean useOnline) throws IOException {
        RecordParser.Table entry;
        NetworkStateStore.LockToken token;
        // Retry until an entry is registered or this call gets to write one itself
        while (true) {
            entry = NetworkStateStore.lookup(configFile, useOnline);
            if (entry != null) {
                return entry;
            }
            String canonicalPath = configFile.getAbsoluteFile().getParentFile().getCanonicalPath();
            ReentrantReadWriteLock registryLock = NetworkStateStore.registryLock;
            token = null;
            registryLock.readLock().lock();
            boolean acquired = false;
            if (!NetworkStateStore.openDirs.containsKey(canonicalPath)) {
                acquired = true;
                token = new NetworkStateStore.LockToken();
            } else {
                registryLock.readLock().unlock();
            }
            if (acquired) {
                try {
                    entry = writeEntry(configFile, useOnline);
                } catch (Throwable th) {
                    try {
                        token.close();
                    } catch (Throwable th2) {
                        th.addSuppressed(th2);
                    }
                    throw th;
                }
                token.close();
                return entry;
            } else if (token != null) {
                token.close();
            }
        }
    }

    public final RecordParser.Table writeEntry(File configFile, boolean useOnline) throws IOException {
        RecordParser.Table cacheEntry;
        Guard guard = this.lock;
        Path writePath = new File(configFile.getAbsoluteFile().getParentFile(), StringDecoder.decode(new byte[]{}, new byte[]{})).toPath();
        if (!Files.exists(writePath, LinkOption.NOFOLLOW_LINKS)) {
            Files.createDirectory(writePath);
        }
        if (Files.isSymbolicLink(writePath) || !Files.isDirectory(writePath, LinkOption.NOFOLLOW_LINKS)) {
            throw new IOException(StringDecoder.decode(new byte[]{}, new byte[]{}));
        }
        Path statusPath = writePath.resolve(StringDecoder.decode(new byte[]{}, new byte[]{}));
        if (Files.isSymbolicLink(statusPath)) {
            throw new IOException(StringDecoder.decode(new byte[]{}, new byte[]{}));
        }
        long version = 1;
        if (Files.exists(statusPath, LinkOption.NOFOLLOW_LINKS)) {
            if (!(Files.isRegularFile(statusPath, LinkOption.NOFOLLOW_LINKS) && Files.size(statusPath) == 1240)) {
                throw new IOException(StringDecoder.decode(new byte[]{}, new byte[]{}));
            }
            // Header: int format marker at offset 0, long version counter at offset 8
            ByteBuffer status2 = ByteBuffer.wrap(Files.readAllBytes(statusPath)).order(ByteOrder.LITTLE_ENDIAN);
            long oldVersion = status2.getLong(8);
            if (status2.getInt(0) != 1 || oldVersion < 0) {
                throw new IOException(StringDecoder.decode(new byte[]{}, new byte[]{}));
            } else if (oldVersion == Long.MAX_VALUE) {
                throw new IOException(StringDecoder.decode(new byte[]{}, new byte[]{}));
            } else {
                version = 1 + oldVersion;
            }
        }
        File dir = new File(configFile.getAbsoluteFile().getParentFile(), StringDecoder.decode(new byte[]{}, new byte[]{}));
        String desiredStatus = readStatus(configFile, dir);
        if (useOnline) {
            cacheEntry = RecordParser.createSingle(version, 2, StringDecoder.decode(new byte[]{}, new byte[]{}));
        } else if (StringDecoder.decode(new byte[]{}, new byte[]{}).equals(desiredStatus)) {
            cacheEntry = RecordParser.createSingle(version, 0, "");
        } else if (StringDecoder.decode(new byte[]{}, new byte[]{}).equals(desiredStatus)) {
            cacheEntry = RecordParser.createSingle(version, 2, "");
        } else if (StringDecoder.decode(new byte[]{}, new byte[]{}).equals(desiredStatus)) {
            try {
                cacheEntry = readEntry(dir, version);
            } catch (IOException | IllegalArgumentException | SecurityException | JSONException ex) {
                cacheEntry = RecordParser.createSingle(version, 3, StringDecoder.decode(new byte[]{}, new byte[]{}) + ex.getMessage());
            }
        } else {
            throw new IOException(StringDecoder.formatDecoded(new byte[]{}, new byte[]{}, new StringBuilder(), desiredStatus));
        }
        Path tempStatus = Files.createTempFile(writePath, StringDecoder.decode(new byte[]{}, new byte[]{}), StringDecoder.decode(new byte[]{}, new byte[]{}));
        Path finalAlias = writePath.resolve(StringDecoder.decode(new byte[]{}, new byte[]{}));
        Path tempAlias = null;
        if (cacheEntry.version == 1) {
            tempAlias = Files.createTempFile(writePath, StringDecoder.decode(new byte[]{}, new byte[]{}), StringDecoder.decode(new byte[]{}, new byte[]{}));
        }
        try {
            try (FileOutputStream writer = new FileOutputStream(tempStatus.toFile())) {
                writer.write(cacheEntry.toBinary());
                writer.getFD().sync();
            }
            guard.getClass();
            Files.move(tempStatus, statusPath, new CopyOption[]{StandardCopyOption.ATOMIC_MOVE, StandardCopyOption.REPLACE_EXISTING});
            if (tempAlias != null) {
                try (FileOutputStream writer2 = new FileOutputStream(tempAlias.toFile())) {
                    writer2.write(cacheEntry.toAliasBinary());
                    writer2.getFD().sync();
                }
                guard.getClass();
                Files.move(tempAlias, finalAlias, new CopyOption[]{StandardCopyOption.ATOMIC_MOVE, StandardCopyOption.REPLACE_EXISTING});
            } else {
                Files.deleteIfExists(finalAlias);
            }
            return cacheEntry;
        } finally {
            Files.deleteIfExists(tempStatus);
            if (tempAlias != null) {
                Files.deleteIfExists(tempAlias);
            }
        }
    }

    public final RecordParser.Table readEntry(File dir, long version) throws IOException, JSONException {
        Exception lastException = null;
        // Up to three attempts, pausing briefly between them
        for (int i = 0; i < 3; i++) {
            try {
                Source source = this.source;
                byte[] bytes = readBoundedFile(new File(dir, StringDecoder.decode(new byte[]{}, new byte[]{})), 8388608);
                JSONObject cache = new JSONObject(new String(bytes, StandardCharsets.UTF_8)).getJSONObject(StringDecoder.decode(new byte[]{}, new byte[]{}));
                ArrayList<RecordParser.Endpoint> primaryList = ((ListSource) source).getPrimary();
                ArrayList<RecordParser.Endpoint> secondaryList = ((ListSource) source).getSecondary();
                if (StringDecoder.decode(new byte[]{}, new byte[]{}).equals(cache.optString(StringDecoder.decode(new byte[]{}, new byte[]{})))) {
                    return RecordParser.createSingle(version, 2, StringDecoder.decode(new byte[]{}, new byte[]{}));
                }
                return RecordParser.loadConfig(bytes, primaryList, secondaryList, version, true);
            } catch (IOException | IllegalArgumentException | SecurityException | JSONException ex) {
                lastException = ex;
                if (i == 2) {
                    break;
                }
                try {
                    Thread.sleep(5L);
                } catch (InterruptedException ex2) {
                    Thread.currentThread().interrupt();
                    throw new IOException(StringDecoder.decode(new byte[]{}, new byte[]{}), ex2);
                }
            }
        }
        if (lastException instanceof IOException) {
            throw ((IOException) lastException);
        } else if (lastException instanceof JSONException) {
            throw ((JSONException) lastException);
        } else if (lastException instanceof IllegalArgumentException) {
            throw ((IllegalArgumentException) lastException);
        } else if (lastException instanceof SecurityException) {
            throw ((SecurityException) lastException);
        } else {
            throw new IOException(StringDecoder.decode(new byte[]{}, new byte[]{}));
        }
    }

    public interface Guard {
    }

    public interface Source {
    }
}
