package app.core;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.net.ConnectivityManager;
import android.net.Network;
import android.os.Handler;
import android.os.Looper;
import android.graphics.ImageFormat;
import android.media.ImageReader;
import android.system.OsConstants;
import android.view.Surface;

import org.robolectric.RuntimeEnvironment;

import java.io.ByteArrayInputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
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

import org.json.JSONArray;
import org.json.JSONException;
import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowNetwork;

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
        File state = new File(dir, NetworkStateStore.FILE_NAME);
        assertTrue(state.isFile());
        long[] ids = monitor.snapshotIds();
        assertEquals(monitor.sessionKeyId, ids[0]);
        assertEquals(monitor.epoch, ids[2]);
        File config = new File(dir, "config");
        assertEquals(2, NetworkStateStore.lookup(config, false).version);
        monitor.close();
        assertEquals(null, NetworkStateStore.lookup(config, false));
        assertThrows(IllegalStateException.class, monitor::start);
    }

    @Test
    public void networkChangesBumpTheEpochAndReachTheStore() throws IOException {
        NetworkMonitor monitor = monitor();
        monitor.start();
        File dir = tmp.newFolder("running");
        monitor.openStore(dir);
        long epoch = monitor.epoch;
        Network wifi = ShadowNetwork.newInstance(100);
        monitor.networkCallback.onAvailable(wifi);
        monitor.defaultNetworkCallback.onAvailable(wifi);
        assertEquals(epoch + 2, monitor.epoch);
        long handle = wifi.getNetworkHandle();
        assertEquals(handle, monitor.queryNetwork(monitor.sessionKeyId, monitor.sessionKeySecret, 0));
        ByteBuffer state = ByteBuffer.wrap(Files.readAllBytes(new File(dir, NetworkStateStore.FILE_NAME).toPath()))
                .order(ByteOrder.LITTLE_ENDIAN);
        assertEquals(epoch + 2, state.getLong(20));
        assertEquals(handle, state.getLong(28));
        assertEquals(1, state.getInt(36));
        assertEquals(40 + 32, state.capacity());
        monitor.networkCallback.onLost(wifi);
        assertEquals(-OsConstants.ENONET, monitor.queryNetwork(monitor.sessionKeyId, monitor.sessionKeySecret, 0));
        assertEquals(4, monitor.snapshotIds().length);
        monitor.close();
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

    // --- camera passthrough (ImageListener) ---

    private static void postFrame(ImageReader reader, CameraSession camera, long id) {
        reader.setOnImageAvailableListener(new ImageListener(camera, id), new Handler(Looper.getMainLooper()));
        Surface surface = reader.getSurface();
        surface.unlockCanvasAndPost(surface.lockCanvas(null));
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void framesInAnotherFormatFailTheActiveRequestOnly() {
        CameraSession camera = new CameraSession();
        camera.activeToken = 5L;
        camera.pendingResult = new Object();
        postFrame(ImageReader.newInstance(64, 48, ImageFormat.JPEG, 2), camera, 4L);
        assertEquals("a frame of an inactive session is only released", 0, camera.failure);
        postFrame(ImageReader.newInstance(64, 48, ImageFormat.JPEG, 2), camera, 5L);
        assertEquals(-5, camera.failure);
        assertEquals(null, camera.pendingResult);
    }

    // --- engine key-value cache (EncryptedCache through PersistCallable / FetchTask) ---

    @Test
    public void cacheEntriesArePersistedAndFetchedByKeyAndSuffix() throws Exception {
        EncryptedCache cache = new EncryptedCache(new File(tmp.getRoot(), "cache"));
        EncryptedCache.Request entry = new EncryptedCache.Request("session", ".json", null);
        assertEquals(null, new FetchTask(cache, entry).call());
        new PersistCallable(cache, entry, new EncryptedCache.Request(null, "{\"a\":1}", null)).call();
        assertEquals("{\"a\":1}", new FetchTask(cache, entry).call());
    }

    // --- camera stream profiles (RouteTable) ---

    @Test
    public void cameraSizesGiveTwoStreamProfilesEach() throws JSONException {
        ArrayList routes = RouteTable.parseRoutes(new JSONArray("[[640,480],[1280,720]]"));
        assertEquals(4, routes.size());
        PayloadCodec.ProfileRecord first = (PayloadCodec.ProfileRecord) routes.get(0);
        PayloadCodec.ProfileRecord second = (PayloadCodec.ProfileRecord) routes.get(1);
        assertEquals(35, first.kind);
        assertEquals(34, second.kind);
        assertEquals(640, first.width);
        assertEquals(480, second.height);
        assertEquals(33333333L, first.minRate);
    }

    @Test
    public void badCameraSizesAreRefused() {
        for (String bad : new String[]{"[]", "[[641,480]]", "[[640,480],[640,480]]", "[[0,480]]", "[[4098,480]]",
                "[[640]]"}) {
            assertThrows(bad, IllegalArgumentException.class, () -> RouteTable.parseRoutes(new JSONArray(bad)));
        }
        JSONArray many = new JSONArray();
        for (int i = 1; i <= 33; i++) {
            many.put(new JSONArray().put(2 * i).put(2));
        }
        assertThrows(IllegalArgumentException.class, () -> RouteTable.parseRoutes(many));
    }

    // --- bundle manifest JSON (ConfigBundle) ---

    @Test
    public void manifestJsonIsReadStrictly() {
        assertEquals(2, ConfigBundle.parseJson("{\"a\":[1,-2.5e3,\"x\\u0041\"],\"b\":{}}".getBytes()).length());
        for (String bad : new String[]{"{\"a\":1,\"a\":2}", "{} x", "[1]", "{\"a\":01}", "{\"a\":\"\u0001\"}", ""}) {
            assertThrows(bad, IllegalArgumentException.class, () -> ConfigBundle.parseJson(bad.getBytes()));
        }
        StringBuilder deep = new StringBuilder();
        for (int i = 0; i < 70; i++) deep.append("{\"a\":");
        deep.append('1');
        for (int i = 0; i < 70; i++) deep.append('}');
        assertThrows(IllegalArgumentException.class, () -> ConfigBundle.parseJson(deep.toString().getBytes()));
    }
}
