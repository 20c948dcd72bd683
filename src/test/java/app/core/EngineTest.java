package app.core;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.net.ConnectivityManager;
import android.os.Handler;
import android.os.Looper;
import android.system.OsConstants;

import org.robolectric.RuntimeEnvironment;

import java.io.ByteArrayInputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.zip.CRC32;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;
import java.util.zip.ZipOutputStream;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

@RunWith(RobolectricTestRunner.class)
public class EngineTest {
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    @After
    public void resetIntegrityState() {
        IntegrityChecker.tampered = false;
        IntegrityChecker.lastCheckValue = 0;
    }

    private File zip(String... namesAndContents) throws IOException {
        File file = tmp.newFile();
        try (ZipOutputStream out = new ZipOutputStream(new FileOutputStream(file))) {
            for (int i = 0; i < namesAndContents.length; i += 2) {
                out.putNextEntry(new ZipEntry(namesAndContents[i]));
                out.write(namesAndContents[i + 1].getBytes(StandardCharsets.UTF_8));
                out.closeEntry();
            }
        }
        return file;
    }

    // --- image bundle import (TempZipBundle) ---

    @Test
    public void bundleEntryIsCopiedWithProgress() throws IOException {
        File bundle = zip("disk", "0123456789");
        List<long[]> seen = new ArrayList<>();
        File target = new File(tmp.getRoot(), "disk.img");
        try (ZipFile z = new ZipFile(bundle)) {
            TempZipBundle.copyEntry(z, "disk", target.toPath(), 16, p -> seen.add(new long[]{p.copied, p.total}));
        }
        assertEquals("0123456789", new String(Files.readAllBytes(target.toPath()), StandardCharsets.UTF_8));
        assertArrayEquals(new long[]{0, 10}, seen.get(0));
        assertArrayEquals(new long[]{10, 10}, seen.get(seen.size() - 1));
    }

    @Test
    public void bundleWithUnknownEntryOrOversizedEntryIsRefused() throws IOException {
        File root = tmp.newFolder("images");
        // The allowed entry names are hidden (stripped), so every named entry is an unknown one.
        IOException extra = assertThrows(IOException.class,
                () -> TempZipBundle.open(zip("disk", "x", "extra", "y"), root, p -> { }));
        assertTrue(extra.getMessage() != null);
        assertEquals("the temp dir is removed", 0, root.list().length);
        assertThrows(IOException.class, () -> TempZipBundle.open(new File(root, "missing.zip"), root, p -> { }));
        try (ZipFile z = new ZipFile(zip("disk", "0123456789"))) {
            assertThrows(IOException.class, () -> TempZipBundle.copyEntry(z, "disk",
                    new File(tmp.getRoot(), "big").toPath(), 4, CopyProgress.Listener.NONE));
        }
    }

    @Test
    public void bundleDescriptorMustBeJson() throws IOException {
        assertEquals(2, ModuleDescriptor.load(new ByteArrayInputStream("{\"a\":1,\"b\":2}".getBytes())).fields.length());
        assertThrows(IOException.class, () -> ModuleDescriptor.load(new ByteArrayInputStream("[1]".getBytes())));
    }

    // --- engine endpoint table (RecordParser) ---

    private static RecordParser.Table table() {
        RecordParser.Endpoint local = new RecordParser.Endpoint("cell", 53, new byte[]{10, 0, 0, 2}, 24);
        RecordParser.Endpoint remote = new RecordParser.Endpoint("wlan", 53, new byte[]{(byte) 192, (byte) 168, 1, 5}, 24);
        return new RecordParser.Table(1, 7L, Collections.singletonList(new RecordParser.AddressPair(local, remote)),
                Collections.<String>emptyList());
    }

    @Test
    public void endpointTableRoundTripsThroughItsBinaryForm() {
        byte[] binary = table().toBinary();
        assertEquals(1240, binary.length);
        assertTrue(RecordParser.isValid(binary));
        RecordParser.Table parsed = RecordParser.parseTable(binary);
        assertEquals(1, parsed.version);
        assertEquals(7L, parsed.serial);
        assertEquals("cell", parsed.pairs.get(0).local.name);
        assertArrayEquals(new byte[]{(byte) 192, (byte) 168, 1, 5}, parsed.pairs.get(0).remote.address);
        assertEquals(120, table().toAliasBinary().length);
    }

    @Test
    public void malformedEndpointTablesAreRefused() {
        byte[] badMagic = table().toBinary();
        badMagic[0] = 2;
        byte[] loopback = table().toBinary();
        loopback[36] = 127;
        byte[] countWithoutEntries = RecordParser.createSingle(1L, 2, "").toBinary();
        countWithoutEntries[4] = 1; // version 1 needs entries
        for (byte[] bad : Arrays.asList(badMagic, loopback, countWithoutEntries, new byte[1239])) {
            assertFalse(RecordParser.isValid(bad));
            assertThrows(IllegalArgumentException.class, () -> RecordParser.parseTable(bad));
        }
        assertThrows(IllegalArgumentException.class, () -> RecordParser.loadConfig("{".getBytes(),
                new ArrayList<>(), Collections.emptyList(), 1L, false));
        assertThrows(IllegalArgumentException.class, () -> RecordParser.loadConfig(new byte[0],
                new ArrayList<>(), Collections.emptyList(), 1L, false));
        assertThrows(IllegalArgumentException.class, () -> RecordParser.createSingle(1L, 1, ""));
        assertThrows(IllegalArgumentException.class,
                () -> new RecordParser.Endpoint("lo", 53, new byte[]{127, 0, 0, 1}, 8));
    }

    // --- persistent counter ---

    @Test
    public void counterFileHoldsVersionAndPositiveValue() throws IOException {
        File counter = new File(tmp.getRoot(), "counter");
        assertEquals(0L, PersistentCounter.readCounter(counter));
        PersistentCounter.writeCounter(counter, 41L);
        assertEquals(41L, PersistentCounter.readCounter(counter));
    }

    @Test
    public void corruptCounterFilesAreRefused() throws IOException {
        File counter = new File(tmp.getRoot(), "counter");
        try (DataOutputStream out = new DataOutputStream(new FileOutputStream(counter))) {
            out.writeInt(2);
            out.writeLong(5L);
        }
        assertThrows(IOException.class, () -> PersistentCounter.readCounter(counter));
        PersistentCounter.writeCounter(counter, 0L);
        assertThrows(IOException.class, () -> PersistentCounter.readCounter(counter));
        try (FileOutputStream out = new FileOutputStream(counter, true)) {
            out.write(1); // trailing byte
        }
        assertThrows(IOException.class, () -> PersistentCounter.readCounter(counter));
        Files.write(counter.toPath(), new byte[]{0, 0, 0, 1, 0});
        assertThrows(IOException.class, () -> PersistentCounter.readCounter(counter));
        assertThrows(IllegalArgumentException.class,
                () -> PersistentCounter.increment(RuntimeEnvironment.getApplication(), ""));
    }

    // --- integrity check ---

    private static LinkedHashMap<String, IndexVerifier.IndexEntry> indexOf(String... namesAndContents) {
        LinkedHashMap<String, IndexVerifier.IndexEntry> index = new LinkedHashMap<>();
        for (int i = 0; i < namesAndContents.length; i += 2) {
            byte[] data = namesAndContents[i + 1].getBytes(StandardCharsets.UTF_8);
            CRC32 crc = new CRC32();
            crc.update(data);
            index.put(namesAndContents[i], new IndexVerifier.IndexEntry(data.length, crc.getValue()));
        }
        return index;
    }

    @Test
    public void dexIndexMatchesUntamperedApk() throws IOException {
        try (ZipFile apk = new ZipFile(zip("classes.dex", "dex one", "classes2.dex", "dex two", "lib/x.so", "x"))) {
            IndexVerifier.verifyEntries(apk, indexOf("classes.dex", "dex one", "classes2.dex", "dex two"));
        }
    }

    @Test
    public void tamperedApkOrIndexIsRefused() throws IOException {
        try (ZipFile changed = new ZipFile(zip("classes.dex", "dex 1")); ZipFile added = new ZipFile(zip(
                "classes.dex", "dex one", "extra.dex", "y")); ZipFile missing = new ZipFile(zip("classes.dex", "dex one"))) {
            assertThrows(IndexVerifier.VerificationException.class,
                    () -> IndexVerifier.verifyEntries(changed, indexOf("classes.dex", "dex one")));
            assertThrows(IndexVerifier.VerificationException.class,
                    () -> IndexVerifier.verifyEntries(added, indexOf("classes.dex", "dex one")));
            assertThrows(IndexVerifier.VerificationException.class, () -> IndexVerifier.verifyEntries(missing,
                    indexOf("classes.dex", "dex one", "classes2.dex", "dex two")));
        }
        assertThrows(IOException.class, () -> IndexVerifier.parseIndex(new ByteArrayInputStream(new byte[]{(byte) 0xC3})));
        assertThrows(IOException.class, () -> IndexVerifier.parseIndex(new ByteArrayInputStream(new byte[40000])));
        assertThrows(IOException.class, () -> IndexVerifier.parseIndex(null));
    }

    private static String lastIntegrityLog() {
        List<ShadowLog.LogItem> logs = ShadowLog.getLogs();
        return logs.get(logs.size() - 1).msg;
    }

    @Test
    public void integrityCheckFailsForDebuggableOrResignedInstall() {
        Context context = RuntimeEnvironment.getApplication();
        ApplicationInfo info = context.getApplicationInfo();
        int flags = info.flags;
        try {
            info.flags = flags | ApplicationInfo.FLAG_DEBUGGABLE;
            IntegrityChecker.VerificationException debuggable = assertThrows(IntegrityChecker.VerificationException.class,
                    () -> IntegrityChecker.checkInstallation(context));
            assertFalse(debuggable.trusted);
            assertTrue(lastIntegrityLog().startsWith("1")); // stage 1: flags
            info.flags = flags & ~(ApplicationInfo.FLAG_DEBUGGABLE | ApplicationInfo.FLAG_ALLOW_BACKUP);
            // The expected signing digest is hidden (stripped), so no signer of this install is accepted.
            assertThrows(IntegrityChecker.VerificationException.class, () -> IntegrityChecker.checkInstallation(context));
            assertTrue(lastIntegrityLog().startsWith("2")); // stage 2: signer digest
        } finally {
            info.flags = flags;
        }
    }

    @Test
    public void aTamperedInstallStaysRefused() {
        IntegrityChecker.tampered = true;
        IntegrityChecker.VerificationException e = assertThrows(IntegrityChecker.VerificationException.class,
                () -> IntegrityChecker.checkInstallation(RuntimeEnvironment.getApplication()));
        assertTrue(e.trusted);
        assertTrue(lastIntegrityLog().startsWith("6"));
        assertThrows(NullPointerException.class, () -> IntegrityChecker.checkInstallation(null));
    }

    // --- network state for the engine (NetworkMonitor) ---

    private static NetworkMonitor monitor() {
        Context context = RuntimeEnvironment.getApplication();
        return new NetworkMonitor(context.getSystemService(ConnectivityManager.class),
                new Handler(Looper.getMainLooper()), fd -> { });
    }

    @Test
    public void monitorWritesNetworkSnapshotsIntoTheInstanceStore() throws IOException {
        NetworkMonitor monitor = monitor();
        monitor.start();
        File dir = tmp.newFolder("instance");
        monitor.openStore(dir);
        File state = new File(dir, CacheRegistry2.FILE_NAME);
        assertTrue(state.isFile());
        long[] ids = monitor.snapshotIds();
        assertEquals(monitor.sessionKeyId, ids[0]);
        assertEquals(monitor.epoch, ids[2]);
        File config = new File(dir, "config");
        assertEquals(2, CacheRegistry2.lookup(config, false).version);
        monitor.close();
        assertEquals(null, CacheRegistry2.lookup(config, false));
        assertThrows(IllegalStateException.class, monitor::start);
    }

    @Test
    public void monitorRefusesCallersWithoutTheSessionKeys() throws IOException {
        NetworkMonitor monitor = monitor();
        assertEquals(-108L, monitor.queryNetwork(monitor.sessionKeyId, monitor.sessionKeySecret, 0));
        assertThrows(IllegalStateException.class, () -> monitor.openStore(tmp.getRoot()));
        monitor.start();
        assertEquals(-OsConstants.ESTALE, monitor.queryNetwork(monitor.sessionKeyId + 1, monitor.sessionKeySecret, 0));
        assertEquals(-OsConstants.ESTALE, monitor.protectSocket(monitor.sessionKeyId, monitor.sessionKeySecret + 1, 0L, 0));
        assertEquals(-OsConstants.EINVAL, monitor.queryNetwork(monitor.sessionKeyId, monitor.sessionKeySecret, -1));
        assertEquals(-OsConstants.EOPNOTSUPP, monitor.queryNetwork(monitor.sessionKeyId, monitor.sessionKeySecret, 3));
        File dir = tmp.newFolder("held");
        monitor.openStore(dir);
        NetworkMonitor second = monitor();
        second.start();
        assertThrows(IOException.class, () -> second.openStore(dir));
        second.close();
        monitor.close();
    }
}
