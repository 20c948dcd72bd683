package app.core;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.attribute.PosixFilePermissions;
import java.security.KeyPairGenerator;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class StorageTest {
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    private static Context context() {
        return RuntimeEnvironment.getApplication();
    }

    // Settings store: typed values, commits that are read back only once settled.
    @Test
    public void settingsStoreKeepsTypedValuesAndSettledCommits() {
        ConfigReader2 settings = ConfigReader2.openDefault(context());
        settings.putEnum("source", ConnState.CACHED);
        settings.putInts(new String[]{"a", "b"}, new int[]{3, 4});
        settings.commitStrings(new String[]{"token"}, new String[]{"t1"});

        assertSame(ConnState.CACHED, settings.getEnum("source", ConnState.INACTIVE));
        assertEquals(4, settings.getInt("b", 0));
        assertEquals("t1", settings.getSettledString("token"));
        // A value of another type under the key falls back to the default.
        assertEquals("d", settings.getString("a", "d"));
    }

    @Test
    public void settingsStoreRefusesBadKeysAndMismatchedArrays() {
        ConfigReader2 settings = ConfigReader2.openDefault(context());
        assertThrows(IllegalArgumentException.class, () -> settings.getString("", "x"));
        assertThrows(IllegalArgumentException.class, () -> settings.commitStrings(new String[]{"a", "b"}, new String[]{"1"}));
        assertThrows(IllegalArgumentException.class, () -> settings.putInts(new String[]{"a"}, new int[]{1, 2}));
    }

    @Test
    public void writeHooksRunBeforeEachWriteInOrder() {
        List<String> calls = new ArrayList<>();
        ConfigReader2 settings = new ConfigReader2(
                new ConfigReader2.SharedPrefsBackend(context().getSharedPreferences("hooks", Context.MODE_PRIVATE)),
                () -> calls.add("first")).withWriteHook(() -> calls.add("second"));
        settings.putStrings(new String[]{"k"}, new String[]{"v"});
        assertEquals(List.of("first", "second"), calls);
    }

    // Per-domain record file: what FileCache writes is what PropertyRecord reads back.
    @Test
    public void recordWrittenForADomainReadsBack() {
        ResourceDescriptor written = new ResourceDescriptor("entry-1", 2, "", "meta=1");
        PropertyRecord read = PropertyRecord.parse(written.toBytes());
        assertEquals(2, read.formatVersion);
        assertEquals("", read.key);
        assertEquals("meta=1", read.value);
    }

    @Test
    public void recordParserRefusesBadMagicTrailingBytesAndUnknownVersion() {
        byte[] good = new ResourceDescriptor("id", 1, "", "v").toBytes();
        byte[] badMagic = good.clone();
        badMagic[0] ^= 1;
        byte[] trailing = java.util.Arrays.copyOf(good, good.length + 1);
        byte[] version3 = new ResourceDescriptor("id", 3, "", "v").toBytes();
        assertThrows(IllegalArgumentException.class, () -> PropertyRecord.parse(badMagic));
        assertThrows(IllegalArgumentException.class, () -> PropertyRecord.parse(trailing));
        assertThrows(IllegalArgumentException.class, () -> PropertyRecord.parse(version3));
        assertThrows(IllegalArgumentException.class, () -> PropertyRecord.parse(new byte[0]));
    }

    // Signing: a signer that is closed, or a missing signature, is refused before any crypto.
    @Test
    public void signerRefusesEmptySignatureAndUseAfterClose() throws Exception {
        KeyPairGenerator generator = KeyPairGenerator.getInstance("EC");
        generator.initialize(256);
        EcSigner signer = new EcSigner(generator.generateKeyPair());

        SigningException empty = assertThrows(SigningException.class, () -> signer.verify(new byte[]{1}, new byte[0]));
        assertSame(SigningException.ErrorKind.INVALID_ARGUMENT, empty.kind);
        signer.close();
        SigningException closed = assertThrows(SigningException.class, () -> signer.verify(new byte[]{1}, new byte[]{1}));
        assertSame(SigningException.ErrorKind.INVALID_STATE, closed.kind);
    }

    @Test
    public void consentRecordRefusesWrongVersionAndUnknownKeys() throws Exception {
        SigningException noVersion = assertThrows(SigningException.class,
                () -> ConsentRecord.validateJson(new JSONObject()));
        assertSame(SigningException.ErrorKind.MALFORMED, noVersion.kind);
        SigningException unknown = assertThrows(SigningException.class,
                () -> ConsentRecord.validateJson(new JSONObject().put("", 1).put("extra", true)));
        assertSame(SigningException.ErrorKind.MALFORMED, unknown.kind);
    }

    @Test
    public void tokenDocumentParserRefusesEmptyOversizedAndTrailingText() {
        assertThrows(IllegalStateException.class, () -> TokenManager.parse(""));
        assertThrows(IllegalStateException.class, () -> TokenManager.parse("{" + " ".repeat(16_400) + "}"));
        assertThrows(IllegalStateException.class, () -> TokenManager.parse("{} x"));
    }

    @Test
    public void grantTokenMustBe32LowercaseHexNotAllZero() {
        assertTrue(UriPermissionStore.isValidToken("0123456789abcdef0123456789abcdef"));
        assertFalse(UriPermissionStore.isValidToken("0123456789ABCDEF0123456789abcdef"));
        assertFalse(UriPermissionStore.isValidToken("00000000000000000000000000000000"));
        assertFalse(UriPermissionStore.isValidToken("abc"));
        assertFalse(UriPermissionStore.isValidToken(null));
    }

    // Files: copies are capped, and a tree with read-only folders is still removed.
    @Test
    public void copyWithDigestStopsAtItsLimit() throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        assertEquals(4, FileUtils.copyWithDigest(new ByteArrayInputStream(new byte[4]), out, 4, null));
        assertThrows(IOException.class,
                () -> FileUtils.copyWithDigest(new ByteArrayInputStream(new byte[5]), new ByteArrayOutputStream(), 4, null));
    }

    @Test
    public void recursiveDeleteOpensReadOnlyFolders() throws IOException {
        Path root = tmp.newFolder("tree").toPath();
        Path inner = Files.createDirectories(root.resolve("a/b"));
        Files.write(inner.resolve("f"), new byte[]{1});
        Files.setPosixFilePermissions(inner, PosixFilePermissions.fromString("r-x------"));
        AtomicFiles.deleteRecursively(root);
        assertFalse(Files.exists(root));
    }

    @Test
    public void treeCopierCopiesFilesLinksAndHardLinks() throws IOException {
        Path source = tmp.newFolder("src").toPath();
        Files.write(source.resolve("data"), new byte[]{0, 0, 7});
        Files.createLink(source.resolve("same"), source.resolve("data"));
        Files.createSymbolicLink(source.resolve("link"), source.resolve("data").getFileName());
        Path target = tmp.getRoot().toPath().resolve("copy");
        Files.createDirectory(target);

        Files.walkFileTree(source, new TreeCopier(target, source, new java.util.HashMap<>(), new SdkHelper(0)));

        assertArrayEquals(new byte[]{0, 0, 7}, Files.readAllBytes(target.resolve("data")));
        assertTrue(Files.isSameFile(target.resolve("data"), target.resolve("same")));
        assertEquals(source.resolve("data").getFileName(), Files.readSymbolicLink(target.resolve("link")));
    }

    // Snapshot store: a store inside the data it backs up is refused; an empty store lists nothing.
    @Test
    public void snapshotStoreRefusesStoreInsideDataAndListsNothingWhenEmpty() throws IOException {
        File data = tmp.newFolder("data");
        File store = new File(tmp.getRoot(), "snapshots");
        assertThrows(IOException.class,
                () -> new SnapshotStore(new File(data, "s"), "", data, () -> { }, new FileCodec(), null, null, null));
        SnapshotStore snapshots = new SnapshotStore(store, "", data, () -> { }, new FileCodec(), null, null, null);
        assertTrue(snapshots.listSnapshots("com.example.app").isEmpty());
        assertThrows(IOException.class, () -> snapshots.listSnapshots("not a package"));
    }

    @Test
    public void fileMetadataIsTakenFromAFileAndRefusedWhenMalformed() throws IOException {
        Path file = tmp.newFile("m").toPath();
        Files.setPosixFilePermissions(file, PosixFilePermissions.fromString("rw-r-----"));
        byte[] meta = new FileCodec().read(file);
        byte[] forApp = FileCodec.encode(meta, 10001, 10001, true);
        assertEquals(0640, java.nio.ByteBuffer.wrap(forApp).getInt(8));
        assertEquals(10001, java.nio.ByteBuffer.wrap(forApp).getInt(0));
        assertThrows(IOException.class, () -> FileCodec.encode(new byte[3], 1, 1, true));
        byte[] badMode = java.nio.ByteBuffer.allocate(12).putInt(8, 0100644).array();
        assertThrows(IOException.class, () -> FileCodec.encode(badMode, 1, 1, true));
    }

    @Test
    public void apkManifestParserRefusesWhatIsNotBinaryXml() {
        assertThrows(IOException.class, () -> ZipBlobParser.parseBlob(new byte[4]));
        byte[] wrongSize = {3, 0, 8, 0, 99, 0, 0, 0};
        assertThrows(IOException.class, () -> ZipBlobParser.parseBlob(wrongSize));
        byte[] noManifest = {3, 0, 8, 0, 8, 0, 0, 0};
        assertThrows(IOException.class, () -> ZipBlobParser.parseBlob(noManifest));
    }

    @Test
    public void versionStoreRefusesABlankName() {
        StagedTreeInstaller store = new StagedTreeInstaller(tmp.getRoot(), new FilePermissionSetter(), new DefaultEvictor(), () -> { }, "ns");
        assertThrows(IllegalArgumentException.class, () -> store.commitSingleFile(" ", 0, tmp.getRoot(), StagedTreeInstaller.noOpListener));
    }

    // Password zip of a folder (zip4j, AES-256): the tree comes back with the password only.
    @Test
    public void folderZipsWithAesAndUnzipsWithThePassword() throws IOException {
        File source = tmp.newFolder("export");
        Files.createDirectories(source.toPath().resolve("sub/empty"));
        Files.write(source.toPath().resolve("sub/a.txt"), "alpha".getBytes());
        Files.write(source.toPath().resolve("top.bin"), new byte[]{1, 2, 3});
        File zip = new File(tmp.getRoot(), "export.zip");

        AppUtils2.zipDirectory(source, zip, "secret");

        net.lingala.zip4j.ZipFile archive = new net.lingala.zip4j.ZipFile(zip, "secret".toCharArray());
        assertTrue(archive.isEncrypted());
        File out = tmp.newFolder("out");
        archive.extractAll(out.getPath());
        assertArrayEquals("alpha".getBytes(), Files.readAllBytes(out.toPath().resolve("sub/a.txt")));
        assertArrayEquals(new byte[]{1, 2, 3}, Files.readAllBytes(out.toPath().resolve("top.bin")));
        assertTrue(Files.isDirectory(out.toPath().resolve("sub/empty")));
        assertThrows(net.lingala.zip4j.exception.ZipException.class,
                () -> new net.lingala.zip4j.ZipFile(zip, "wrong".toCharArray()).extractAll(tmp.newFolder("bad").getPath()));
    }

    @Test
    public void folderZipWithoutPasswordIsPlain() throws IOException {
        File source = tmp.newFolder("plain");
        Files.write(source.toPath().resolve("f"), new byte[]{9});
        File zip = new File(tmp.getRoot(), "plain.zip");
        Files.write(zip.toPath(), new byte[]{0});

        AppUtils2.zipDirectory(source, zip, "");

        net.lingala.zip4j.ZipFile archive = new net.lingala.zip4j.ZipFile(zip);
        assertFalse(archive.isEncrypted());
        assertEquals(List.of("f"), archive.getFileHeaders().stream().map(h -> h.getFileName()).collect(java.util.stream.Collectors.toList()));
    }

    // Signed key bundle: the binary layout is checked before any key is loaded.
    private static byte[] bundle(byte[]... sections) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        java.io.DataOutputStream data = new java.io.DataOutputStream(out);
        data.write(SignedBundle.MAGIC_HEADER);
        for (byte[] section : sections) {
            data.writeInt(section.length);
            data.write(section);
        }
        return out.toByteArray();
    }

    private SigningException refused(byte[] file) throws IOException {
        File f = tmp.newFile();
        Files.write(f.toPath(), file);
        return assertThrows(SigningException.class, () -> SignedBundle.fromFile(f, null));
    }

    @Test
    public void tamperedKeyBundlesAreRefusedAsMalformed() throws IOException {
        byte[] der = {0x30, 0x00};
        byte[][] good = {der, der, der, der, der, der, der, der};
        byte[] trailing = java.util.Arrays.copyOf(bundle(good), bundle(good).length + 1);
        byte[][] notDer = good.clone();
        notDer[5] = new byte[]{0x31, 0x00};
        byte[][] badLength = good.clone();
        badLength[2] = new byte[]{0x30, 0x05, 0x00};
        byte[] cut = java.util.Arrays.copyOf(bundle(good), bundle(good).length - 1);

        for (byte[] file : new byte[][]{trailing, bundle(notDer), bundle(badLength), cut, new byte[0]}) {
            assertSame(SigningException.ErrorKind.MALFORMED, refused(file).kind);
        }
        assertSame(SigningException.ErrorKind.MALFORMED, assertThrows(SigningException.class,
                () -> SignedBundle.fromStream(new ByteArrayInputStream(new byte[65537]), null)).kind);
    }

    // Zip extraction: nothing may land outside the target folder.
    @Test
    public void extractionTargetsOutsideTheFolderAreRefused() throws IOException {
        File root = tmp.newFolder("unpack");
        ZipExtractor.checkWithin(root, new File(root, "a/b.txt"));
        assertThrows(IllegalArgumentException.class, () -> ZipExtractor.checkWithin(root, new File(root, "../escape.txt")));
        assertThrows(IllegalArgumentException.class, () -> ZipExtractor.checkWithin(root, new File(root.getParentFile(), "unpack-sibling/x")));
        Files.createSymbolicLink(root.toPath().resolve("link"), tmp.getRoot().toPath());
        assertThrows(IllegalArgumentException.class, () -> ZipExtractor.prepareDirectory(root, new File(root, "link/sub")));
    }

    // Local document tree (SAF fallback): a listing walks the tree and comes sorted by path; paging, a path out of the
    // sandbox and a missing path are refused. (The hidden path separator keeps the walk to the first level.)
    @Test
    public void localDocumentTreeListsSortedAndStaysInItsSandbox() throws IOException {
        File base = tmp.newFolder("docs");
        Files.write(new File(base, "b.txt").toPath(), new byte[]{1, 2, 3});
        Files.write(new File(base, "a.txt").toPath(), new byte[]{1});
        DocumentFileProvider provider = new DocumentFileProvider(base);
        List<EntryInfo> entries = provider.listEntries(0, 0, DocumentFileProvider.rootId, "");
        List<String> keys = new ArrayList<>();
        for (EntryInfo entry : entries) {
            keys.add(entry.key);
        }
        assertEquals(java.util.Arrays.asList("", "a.txt", "b.txt"), keys);
        assertTrue(entries.get(0).directory);
        assertEquals(3L, entries.get(2).size);

        assertThrows(IllegalArgumentException.class, () -> provider.listEntries(1, 0, DocumentFileProvider.rootId, ""));
        assertThrows(PathUtils.PathEscapeException.class, () -> provider.resolveFile(DocumentFileProvider.rootId, "../x"));
        assertThrows(java.io.FileNotFoundException.class, () -> provider.listEntries(0, 0, DocumentFileProvider.rootId, "none"));
    }
}
