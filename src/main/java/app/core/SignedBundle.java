/*
 * Reads a bundle of two signers, each a private key plus leaf, issuer and root certificates,
 * either from a binary file or from a UTF-8 key=value text stream. Both formats end as the same
 * eight-slot section array: primary key, leaf, issuer and root, then the same four for the
 * secondary signer. That array goes to assembleBundle, which checks that each section is one whole
 * DER SEQUENCE and that the total size fits the limit. loadSigner then parses each key and chain,
 * checks the chain names and signatures, proves that the key matches the leaf with a
 * sign-and-verify round, and records certificate digests. Temporary arrays holding input or key
 * bytes are zeroed with wipe in finally blocks, and an optional SectionCallback sees the sections,
 * with the keys re-encoded, before the two SignerChain values are returned.
 */
package app.core;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.nio.ByteBuffer;
import java.nio.channels.FileChannel;
import java.nio.charset.CharacterCodingException;
import java.nio.charset.CharsetDecoder;
import java.nio.charset.CodingErrorAction;
import java.nio.charset.StandardCharsets;
import java.nio.file.FileSystemException;
import java.nio.file.LinkOption;
import java.nio.file.StandardOpenOption;
import java.security.GeneralSecurityException;
import java.security.KeyFactory;
import java.security.MessageDigest;
import java.security.PrivateKey;
import java.security.Signature;
import java.security.cert.CertificateFactory;
import java.security.cert.X509Certificate;
import java.security.spec.PKCS8EncodedKeySpec;
import java.util.Arrays;
import java.util.Base64;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

/**
 * Loads two signer slots (private key plus a three-certificate chain each) from either a
 * binary bundle file or a key=value text stream, and verifies them.
 */
public final class SignedBundle {

    /** Algorithm and certificate fingerprints of one verified signer chain. */
    public static final class SignerChain {

        /**
         * algorithm is the key algorithm the slot was loaded with; the three hashes are digestHex
         * results over the full DER encodings of the leaf, issuer and root certificates.
         */
        public final String algorithm;
        public final String leafHash;
        public final String issuerHash;
        public final String rootHash;

        public SignerChain(String algorithm, String leafHash, String issuerHash, String rootHash) {
            this.algorithm = algorithm;
            this.leafHash = leafHash;
            this.issuerHash = issuerHash;
            this.rootHash = rootHash;
        }

        @Override
        public final String toString() {
            // Puts a decoded label before each of the four fields in a fixed order, then lets
            // appendDecoded finish the text from the builder.
            StringBuilder builder = new StringBuilder()
                .append(StringDecoder.decode(new byte[]{}, new byte[]{})).append(algorithm)
                .append(StringDecoder.decode(new byte[]{}, new byte[]{})).append(leafHash)
                .append(StringDecoder.decode(new byte[]{}, new byte[]{})).append(issuerHash)
                .append(StringDecoder.decode(new byte[]{}, new byte[]{})).append(rootHash);
            return StringDecoder.appendDecoded(new byte[]{}, new byte[]{}, builder);
        }
    }

    /** A decoded slot's encoded private key together with its verified chain. */
    public static final class KeyMaterial {

        public final SignerChain chain;
        /**
         * keyBytes comes from PrivateKey.getEncoded in loadSigner, and assembleBundle zeroes it in
         * its finally block, so its content is only meaningful until assembleBundle returns.
         */
        public final byte[] keyBytes;

        public KeyMaterial(SignerChain chain, byte[] keyBytes) {
            this.chain = chain;
            this.keyBytes = keyBytes;
        }
    }

    /**
     * The primary chain comes from sections 0 to 3 and the secondary chain from sections 4 to 7.
     */
    public final SignerChain primaryChain;
    public final SignerChain secondaryChain;

    public SignedBundle(SignerChain primaryChain, SignerChain secondaryChain) {
        this.primaryChain = primaryChain;
        this.secondaryChain = secondaryChain;
    }

    /**
     * Reads at most MAX_LEN + 1 bytes, so an oversized stream is detected without being drained.
     * For example, a 70000-byte stream stops after 65537 bytes, total exceeds MAX_LEN and a
     * MALFORMED error is thrown. An empty stream (total 0) is rejected the same way. The accepted
     * bytes are parsed by parseEntries as key=value text.
     */
    public static SignedBundle fromStream(InputStream in, SectionCallback callback)
        throws IOException, SigningException {
        final int MAX_LEN = 65536;

        // Temporary buffer for initial read, zeroed immediately after use
        byte[] tmp = new byte[MAX_LEN + 1];
        int total = 0;
        try {
            // Read until EOF or until one byte more than the limit has been read
            while (total < tmp.length) {
                int r = in.read(tmp, total, tmp.length - total);
                if (r < 0) {
                    break;
                }
                if (r != 0) {
                    total += r;
                    continue;
                }

                // A zero-length read falls back to reading a single byte
                int one = in.read();
                // read() blocks or returns -1, so a stream that keeps returning 0 cannot make the
                // loop spin; -1 ends reading just as at the bulk read.
                if (one < 0) break;
                tmp[total++] = (byte) one;
            }
            if (total == 0 || total > MAX_LEN) {
                throw new SigningException(
                    SigningException.ErrorKind.MALFORMED,
                    StringDecoder.decode(new byte[]{}, new byte[]{})
                );
            }

            // Copies exactly total bytes and zeroes tmp at once, so only one copy is alive during
            // parsing; data is zeroed whether parseEntries returns or throws.
            byte[] data = Arrays.copyOf(tmp, total);
            wipe(tmp);
            try {
                return parseEntries(data, callback);
            } finally {
                wipe(data);
            }
        } catch (SigningException | IOException | RuntimeException e) {
            // Covers failures before tmp was wiped on the normal path; wiping twice is harmless.
            wipe(tmp);
            throw e;
        }
    }

    /**
     * Binary layout: MAGIC_HEADER, then eight sections, each a 4-byte big-endian length
     * (ByteBuffer's default order) followed by that many bytes, with nothing after. The file size
     * is checked against MAX_SIGNED_BUNDLE_BYTES before allocating, so the cast to int cannot
     * overflow.
     */
    public static SignedBundle fromFile(File f, SectionCallback onParsed)
        throws IOException, SigningException {

        // Open the file without following symbolic links
        byte[] fileBytes;
        try (FileChannel fc = FileChannel.open(
                f.toPath(),
                StandardOpenOption.READ,
                LinkOption.NOFOLLOW_LINKS
        )) {
            long size = fc.size();
            if (size <= 0L || size > SignedBundle.MAX_SIGNED_BUNDLE_BYTES) {
                throw new SigningException(
                SigningException.ErrorKind.MALFORMED,
                    StringDecoder.decode(new byte[]{}, new byte[]{})
                );
            }

            fileBytes = new byte[(int) size];
            ByteBuffer buf = ByteBuffer.wrap(fileBytes);
            while (buf.hasRemaining()) {
                // A channel read may fill only part of the buffer, so the loop repeats until it is
                // full; -1 means the file ended before the size taken earlier.
                int r = fc.read(buf);
                if (r < 0) {
                    wipe(fileBytes);
                    throw new IOException(StringDecoder.decode(new byte[]{}, new byte[]{}));
                }
            }
        } catch (FileSystemException fsExc) {
            // File-system errors while opening or reading are reported as UNREADABLE; the plain
            // IOException for a short file is not a FileSystemException and propagates unchanged.
            throw new SigningException(
                SigningException.ErrorKind.UNREADABLE,
                StringDecoder.decode(new byte[]{}, new byte[]{})
            );
        }

        // Allocated before the try so the finally block can zero whichever sections were filled;
        // slots still null are skipped by wipe.
        byte[][] sections = new byte[SECTION_COUNT][];
        try {
            ByteBuffer buf = ByteBuffer.wrap(fileBytes);

            // Check MAGIC_HEADER prefix
            if (buf.remaining() < MAGIC_HEADER.length) {
                throw invalidBundle();
            }
            for (byte expected : MAGIC_HEADER) {
                if (buf.get() != expected) {
                    throw invalidBundle();
                }
            }

            // Parse eight length-prefixed sections
            for (int i = 0; i < SECTION_COUNT; i++) {
                if (buf.remaining() < 4) {
                    throw invalidBundle();
                }
                // Each length must be 1 to MAX_SECTION_BYTES and fit in what is left. For example,
                // with 100 bytes remaining a prefix of 200 is rejected instead of causing a
                // BufferUnderflowException.
                int len = buf.getInt();
                if (len < 1 || len > MAX_SECTION_BYTES || len > buf.remaining()) {
                    throw invalidBundle();
                }
                sections[i] = new byte[len];
                buf.get(sections[i]);
            }

            // Reject trailing bytes
            if (buf.hasRemaining()) {
                throw invalidBundle();
            }

            // assembleBundle works directly on these arrays, which are zeroed after it returns or
            // throws.
            return assembleBundle(sections, onParsed);
        } finally {
            wipe(fileBytes);
            for (byte[] s : sections) {
                wipe(s);
            }
        }
    }
    /**
     * Returns the exception rather than throwing it, so callers write throw invalidBundle() and
     * the compiler sees the branch end.
     */
    public static SigningException invalidBundle() {
        return new SigningException(
            SigningException.ErrorKind.MALFORMED,
            StringDecoder.decode(new byte[]{}, new byte[]{})
        );
    }

    /** Maximum byte size of a serialized bundle. */
    private static final int MAX_SIGNED_BUNDLE_BYTES = 65536;

    /**
     * Expected prefix of a binary bundle; its length is also counted in assembleBundle's size
     * total for both input formats.
     */
    public static final byte[] MAGIC_HEADER = StringDecoder
            .decode(new byte[]{}, new byte[]{})
            .getBytes(StandardCharsets.US_ASCII);

    /**
     * Four sections per signer: key, leaf, issuer and root.
     */
    private static final int SECTION_COUNT = 8;

    /**
     * Caps each decoded section and each re-encoded private key; text values may be twice this
     * many characters because base64 makes data about a third larger.
     */
    private static final int MAX_SECTION_BYTES = 16384;

    /**
     * Fixed message that verifyKeyPair signs with the private key and verifies with the leaf's
     * public key.
     */
    public static final byte[] SIGNED_PAYLOAD = StringDecoder
            .decode(new byte[]{}, new byte[]{})
            .getBytes(StandardCharsets.US_ASCII);

    // Entry names of the key=value bundle format.
    public static final String primaryKeyEntry =
        StringDecoder.decode(new byte[]{}, new byte[]{});
    public static final String primaryLeafEntry =
        StringDecoder.decode(new byte[]{}, new byte[]{});
    public static final String primaryIssuerEntry =
        StringDecoder.decode(new byte[]{}, new byte[]{});
    public static final String primaryRootEntry =
        StringDecoder.decode(new byte[]{}, new byte[]{});
    public static final String secondaryKeyEntry =
        StringDecoder.decode(new byte[]{}, new byte[]{});
    public static final String secondaryLeafEntry =
        StringDecoder.decode(new byte[]{}, new byte[]{});
    public static final String secondaryIssuerEntry =
        StringDecoder.decode(new byte[]{}, new byte[]{});
    public static final String secondaryRootEntry =
        StringDecoder.decode(new byte[]{}, new byte[]{});

    /**
     * The only keys accepted in the text format; parseEntries compares its size with the number of
     * entries read.
     */
    public static final Set<String> REQUIRED_ENTRIES;

    static {
        final Set<String> s = new HashSet<>(Arrays.asList(new String[]{}));
        REQUIRED_ENTRIES = Collections.unmodifiableSet(s);
    }

    /**
     * Decodes strictly as UTF-8, so malformed bytes raise an error instead of being replaced.
     * Blank and comment lines are skipped, and every other line must be key=value with a key from
     * REQUIRED_ENTRIES that has no surrounding whitespace, plus a non-empty value of at most 2 *
     * MAX_SECTION_BYTES characters. Because unknown keys and repeats both throw, an entry count
     * equal to REQUIRED_ENTRIES.size() means that every required entry is present.
     */
    public static SignedBundle parseEntries(byte[] data, SectionCallback callback)
        throws IOException, SigningException {

        String text;
        try {
            CharsetDecoder decoder = StandardCharsets.UTF_8.newDecoder()
                .onMalformedInput(CodingErrorAction.REPORT)
                .onUnmappableCharacter(CodingErrorAction.REPORT);
            text = decoder.decode(ByteBuffer.wrap(data)).toString();
        } catch (CharacterCodingException e) {
            throw new SigningException(
                SigningException.ErrorKind.MALFORMED,
                StringDecoder.decode(new byte[]{}, new byte[]{})
            );
        }

        byte[] primaryKey = null, primaryLeaf = null, primaryIssuer = null, primaryRoot = null;
        byte[] secondaryKey = null, secondaryLeaf = null, secondaryIssuer = null, secondaryRoot = null;
        Map<String, String> entries = new HashMap<>();

        // The limit -1 keeps trailing empty strings; they are then skipped as blank lines.
        for (String line : text.split(StringDecoder.decode(new byte[]{}, new byte[]{}), -1)) {
            // Remove trailing CR
            if (line.endsWith("\r")) {
                line = StringUtils.trimEnds(line, 1, 0);
            }
            String tl = line.trim();
            if (tl.isEmpty() || tl.startsWith(StringDecoder.decode(new byte[]{}, new byte[]{}))) {
                continue;
            }
            // The index comes from the untrimmed line, and eq <= 0 rejects lines with no '=' or a
            // leading '='. Only the first '=' splits, so "a=b==" gives key "a" and value "b==",
            // keeping base64 padding.
            int eq = line.indexOf('=');
            if (eq <= 0) {
                throw new SigningException(
                    SigningException.ErrorKind.MALFORMED,
                    StringDecoder.decode(new byte[]{}, new byte[]{})
                );
            }
            String k = line.substring(0, eq);
            String v = line.substring(eq + 1);
            boolean validKey = REQUIRED_ENTRIES.contains(k)
                && !v.isEmpty()
                && v.length() <= MAX_SECTION_BYTES * 2
                && k.equals(k.trim());
            if (!validKey) {
                throw new SigningException(
                    SigningException.ErrorKind.MALFORMED,
                    StringDecoder.decode(new byte[]{}, new byte[]{})
                );
            }
            // put returns the earlier value for a repeated key, so a second occurrence of any
            // entry is rejected.
            if (entries.put(k, v) != null) {
                throw new SigningException(
                    SigningException.ErrorKind.MALFORMED,
                    StringDecoder.decode(new byte[]{}, new byte[]{})
                );
            }
        }

        // Ensure no unexpected or missing entries
        if (entries.size() != REQUIRED_ENTRIES.size()) {
            throw new SigningException(
                SigningException.ErrorKind.MALFORMED,
                StringDecoder.decode(new byte[]{}, new byte[]{})
            );
        }

        // The decoded arrays are declared before this try, so if a later decode throws, the
        // finally block still zeroes the ones already decoded.
        try {
            primaryKey = decodeBase64(entries.get(primaryKeyEntry), primaryKeyEntry);
            primaryLeaf = decodeBase64(entries.get(primaryLeafEntry), primaryLeafEntry);
            primaryIssuer = decodeBase64(entries.get(primaryIssuerEntry), primaryIssuerEntry);
            primaryRoot = decodeBase64(entries.get(primaryRootEntry), primaryRootEntry);
            secondaryKey = decodeBase64(entries.get(secondaryKeyEntry), secondaryKeyEntry);
            secondaryLeaf = decodeBase64(entries.get(secondaryLeafEntry), secondaryLeafEntry);
            secondaryIssuer = decodeBase64(entries.get(secondaryIssuerEntry), secondaryIssuerEntry);
            secondaryRoot = decodeBase64(entries.get(secondaryRootEntry), secondaryRootEntry);
            // Same slot order as the binary layout, so both formats reach assembleBundle
            // identically.
            return assembleBundle(
                new byte[][]{primaryKey, primaryLeaf, primaryIssuer, primaryRoot,
                             secondaryKey, secondaryLeaf, secondaryIssuer, secondaryRoot},
                callback
            );
        } finally {
            wipe(primaryKey); wipe(primaryLeaf); wipe(primaryIssuer); wipe(primaryRoot);
            wipe(secondaryKey); wipe(secondaryLeaf); wipe(secondaryIssuer); wipe(secondaryRoot);
        }
    }

    /**
     * Any whitespace, an empty result or more than MAX_SECTION_BYTES decoded bytes leads to a
     * MALFORMED error naming the entry. The Basic decoder's own IllegalArgumentException for a bad
     * alphabet or bad padding takes the same path.
     */
    public static byte[] decodeBase64(String v, String entryName) throws SigningException {
        try {
            if (!v.equals(v.trim())
                || v.indexOf('\t') >= 0
                || v.indexOf(' ') >= 0
                || v.indexOf('\r') >= 0
                || v.indexOf('\n') >= 0) {
                throw new IllegalArgumentException();
            }
            byte[] decoded = Base64.getDecoder().decode(v);
            if (decoded.length == 0 || decoded.length > MAX_SECTION_BYTES) {
                throw new IllegalArgumentException();
            }
            return decoded;
        } catch (IllegalArgumentException e) {
            throw new SigningException(SigningException.ErrorKind.MALFORMED,
                StringDecoder.appendDecoded(new byte[]{}, new byte[]{}, new StringBuilder(), entryName));
        }
    }

    /** Policy callback invoked with the assembled section array. */
    @FunctionalInterface
    public interface SectionCallback {
        /**
         * Receives the section array with slots 0 and 4 replaced by the re-encoded keys; those
         * arrays are zeroed after the callback returns, so anything kept must be copied.
         */
        void onSections(byte[][] sections) throws IOException;
    }

    /**
     * A DER length is short form when the byte is below 0x80, or long form with 1 or 2 length
     * bytes that carry no leading zero and a value of at least 0x80. For example, 0x30 0x82 0x01
     * 0x2C gives derLen 300 and hdr 4, so the section must be exactly 304 bytes; 0x30 0x05 needs
     * exactly 7. seg[2] is in range because seg.length >= 2 + num has already been checked.
     */
    public static SignedBundle assembleBundle(byte[][] sections, SectionCallback onDone)
        throws SigningException, IOException {
        // Compute totalLen = MAGIC_HEADER.length + 4 per section + sum(section[i].length)
        int baseLength = MAGIC_HEADER.length + (4 * sections.length);
        int totalLen = baseLength;
        // Each section must be a single DER SEQUENCE spanning the whole array
        for (byte[] seg : sections) {
            totalLen += seg.length;
            if (seg.length < 2 || seg[0] != (byte) 0x30) {
                throw invalidBundle();
            }
            int lenByte = seg[1] & 0xFF;
            int derLen = lenByte;
            int hdr = 2;

            if ((lenByte & 0x80) != 0) {
                int num = lenByte & 0x7F;
                if (num < 1 || num > 2 || seg.length < 2 + num || seg[2] == 0) {
                    throw invalidBundle();
                }
                derLen = 0;
                int idx = 2;
                for (int i = 0; i < num; i++) {
                    derLen = (derLen << 8) | (seg[idx++] & 0xFF);
                }
                if (derLen < 0x80) throw invalidBundle();
                hdr += num;
            }
            if (derLen != seg.length - hdr) {
                throw invalidBundle();
            }
        }

        // The total is computed in binary-layout terms even for text input, so both formats share
        // one size limit.
        if (totalLen > MAX_SIGNED_BUNDLE_BYTES) {
            throw invalidBundle();
        }

        // Declared outside the try so the finally block can zero whichever key was loaded if a
        // later step throws.
        KeyMaterial primaryKeyMat = null;
        KeyMaterial secondaryKeyMat = null;
        try {
            // Load primary and secondary keys
            primaryKeyMat = loadSigner(
                StringDecoder.decode(new byte[]{}, new byte[]{}),
                sections[0], sections[1], sections[2], sections[3]
            );
            // Each slot passes a decoded algorithm name and its four consecutive sections.
            secondaryKeyMat = loadSigner(
                StringDecoder.decode(new byte[]{}, new byte[]{}),
                sections[4], sections[5], sections[6], sections[7]
            );

            byte[] primaryKeyDer = primaryKeyMat.keyBytes;
            byte[] secondaryKeyDer = secondaryKeyMat.keyBytes;

            // Rebuild sections array with new DER arrays
            byte[][] updatedSections = sections.clone();
            // clone copies only the outer array, so sections still refers to the input key bytes
            // while updatedSections refers to the re-encoded keys.
            updatedSections[0] = primaryKeyDer;
            updatedSections[4] = secondaryKeyDer;

            // Re-check size limit after replacing keys
            int finalLen = (primaryKeyDer.length - sections[0].length)
                         + (secondaryKeyDer.length - sections[4].length)
                         + totalLen;
            // Re-encoding can change the key lengths. For example, if the primary key grows from
            // 100 to 150 bytes and the secondary stays the same, finalLen is totalLen + 50 and
            // must still fit the limit.
            if (finalLen > MAX_SIGNED_BUNDLE_BYTES) {
                throw invalidBundle();
            }

            // Give updatedSections to callback (if non-null)
            if (onDone != null) {
                // Runs before the finally block zeroes the keys, so the arrays are intact during
                // the call; an IOException from the callback propagates and no bundle is returned.
                onDone.onSections(updatedSections);
            }

            return new SignedBundle(
                primaryKeyMat.chain,
                secondaryKeyMat.chain
            );
        } finally {
            // Zero out the encoded private key arrays
            if (primaryKeyMat != null) wipe(primaryKeyMat.keyBytes);
            // Only the key arrays made by loadSigner are zeroed here; the input sections are
            // zeroed by the calling method.
            if (secondaryKeyMat != null) wipe(secondaryKeyMat.keyBytes);
        }
    }

    /**
     * Loads a private key + certificate chain and verifies them.
     * Throws SigningException on any failure.
     */
    public static KeyMaterial loadSigner(
            String algorithm,
            byte[] keyDer,
            byte[] leafDer,
            byte[] issuerDer,
            byte[] rootDer
    ) throws SigningException {
        // The steps run in order: key, certificates, chain names, chain signatures, key-pair
        // match, digests, encoded key. Any GeneralSecurityException is turned into a CRYPTO
        // SigningException whose message includes the algorithm, without the original exception
        // attached.
        try {
            // 1) Private key: parse as given, else wrap the raw key and retry
            KeyFactory kf = KeyFactory.getInstance(algorithm);
            byte[] wrappedDer = null;
            PrivateKey priv;
            try {
                try {
                    priv = kf.generatePrivate(new PKCS8EncodedKeySpec(keyDer));
                } catch (GeneralSecurityException e) {
                    // When keyDer is not accepted as given, it is treated as a raw key, wrapped in
                    // a SEQUENCE by wrapPrivateKey, and parsed again; a second failure reaches the
                    // outer catch, and wrappedDer is zeroed either way.
                    wrappedDer = wrapPrivateKey(algorithm, keyDer);
                    priv = KeyFactory.getInstance(algorithm)
                                     .generatePrivate(new PKCS8EncodedKeySpec(wrappedDer));
                }
            } finally {
                wipe(wrappedDer);
            }
            // Rejects a key whose reported algorithm differs from the one requested.
            if (!algorithm.equals(priv.getAlgorithm())) {
                throw new GeneralSecurityException();
            }

            // 2) 解析证书链
            X509Certificate leaf = parseCertificate(leafDer);
            X509Certificate issuer = parseCertificate(issuerDer);
            X509Certificate root = parseCertificate(rootDer);

            // 3) Basic chain consistency checks
            boolean ok = algorithm.equalsIgnoreCase(leaf.getPublicKey().getAlgorithm())
                      && leaf.getIssuerX500Principal().equals(issuer.getSubjectX500Principal())
                      && issuer.getIssuerX500Principal().equals(root.getSubjectX500Principal())
                      && root.getIssuerX500Principal().equals(root.getSubjectX500Principal());
            // Compares X.500 names only: the leaf's issuer must be the issuer's subject, the
            // issuer's issuer must be the root's subject, and the root must name itself as issuer.
            if (!ok) {
                throw new GeneralSecurityException(
                    StringDecoder.decode(new byte[]{}, new byte[]{})
                );
            }

            // 4) Verify certificate signatures
            leaf.verify(issuer.getPublicKey());
            // verify throws on a bad signature; each certificate is checked with the public key
            // one step up, and the root with its own key.
            issuer.verify(root.getPublicKey());
            root.verify(root.getPublicKey());

            // 5) Verify that leaf's public key corresponds to privateKey
            verifyKeyPair(algorithm, priv, leaf);

            // 6) Compute certificate fingerprints
            String leafHash = digestHex(leaf.getEncoded());
            // Digests of the complete DER encodings, so identical certificates always give
            // identical hashes.
            String issuerHash = digestHex(issuer.getEncoded());
            String rootHash = digestHex(root.getEncoded());
            SignerChain chain = new SignerChain(algorithm, leafHash, issuerHash, rootHash);

            // 7) Extract encoded private key bytes
            byte[] keyEncoded = priv.getEncoded();
            // getEncoded can return null for a key without an encoding; the format must also match
            // a decoded format name before the bytes are handed to assembleBundle, which zeroes
            // them.
            if (keyEncoded == null
                    || keyEncoded.length > MAX_SECTION_BYTES
                    || !StringDecoder.decode(new byte[]{}, new byte[]{}).equals(priv.getFormat())) {
                wipe(keyEncoded);
                throw new GeneralSecurityException(
                    StringDecoder.decode(new byte[]{}, new byte[]{}));
            }

            return new KeyMaterial(chain, keyEncoded);

        } catch (GeneralSecurityException e) {
            // The message is decoded text plus the algorithm name.
            StringBuilder sb = new StringBuilder();
            StringDecoder.appendDecodedLine(new byte[]{}, new byte[]{}, sb, algorithm);
            String message = StringDecoder.appendDecoded(new byte[]{}, new byte[]{}, sb);
            throw new SigningException(SigningException.ErrorKind.CRYPTO, message);
        }
    }

    public static void verifyKeyPair(
            String algorithm,
            PrivateKey priv,
            X509Certificate leaf
    ) throws GeneralSecurityException {
        // Picks one of two decoded signature algorithm names depending on the key algorithm. One
        // Signature object signs SIGNED_PAYLOAD with the private key and is then reinitialised to
        // verify with the leaf's public key, so only a matching pair passes.
        String sigAlg = StringDecoder.decode(new byte[]{}, new byte[]{})
            .equals(algorithm)
                ? StringDecoder.decode(new byte[]{}, new byte[]{})
                : StringDecoder.decode(new byte[]{}, new byte[]{});
        Signature sig = Signature.getInstance(sigAlg);
        sig.initSign(priv);
        sig.update(SIGNED_PAYLOAD);
        byte[] signature = sig.sign();
        try {
            sig.initVerify(leaf.getPublicKey());
            sig.update(SIGNED_PAYLOAD);
            if (!sig.verify(signature)) {
                throw new GeneralSecurityException(StringDecoder.decode(new byte[]{}, new byte[]{}));
            }
        } finally {
            // Zeroed even when verification throws.
            wipe(signature);
        }
    }

    /**
     * Parses a DER-encoded X509 certificate.
     */
    public static X509Certificate parseCertificate(byte[] der)
            throws GeneralSecurityException {
        // The certificate type name is decoded, and the certificate is read from an in-memory
        // stream over der.
        CertificateFactory factory = CertificateFactory.getInstance(StringDecoder.decode(new byte[]{}, new byte[]{}));
        java.security.cert.Certificate cert =
            factory.generateCertificate(new ByteArrayInputStream(der));
        // Guards the cast in case the factory returns a different Certificate type.
        if (!(cert instanceof X509Certificate)) {
            throw new GeneralSecurityException();
        }
        return (X509Certificate) cert;
    }

    /**
     * Calculates the digest of the given data as lowercase hex.
     */
    public static String digestHex(byte[] data) {
        try {
            // Each byte is masked with 0xFF so that negative bytes format as 0 to 255; the builder
            // is sized for two characters per byte.
            MessageDigest md = MessageDigest.getInstance(StringDecoder.decode(new byte[]{}, new byte[]{}));
            byte[] digest = md.digest(data);
            StringBuilder sb = new StringBuilder(digest.length * 2);
            for (byte b : digest) {
                String format = StringDecoder.decode(new byte[]{}, new byte[]{});
                sb = sb.append(String.format(format, b & 0xFF));
            }
            return sb.toString();
        } catch (GeneralSecurityException e) {
            // Rethrows the checked exception unchanged, so digestHex need not declare it.
            throw sneakyThrow(e);
        }
    }

    /**
     * Zeroes out the content of the given byte array.
     */
    public static void wipe(byte[] arr) {
        // Accepts null so finally blocks can pass arrays that may not have been assigned yet.
        if (arr == null) return;
        Arrays.fill(arr, (byte) 0);
    }

    /**
     * Wraps raw private key bytes into a DER sequence with the algorithm's identifier bytes.
     */
    public static byte[] wrapPrivateKey(String algorithm, byte[] raw)
            throws GeneralSecurityException {
        // Only two decoded algorithm names have identifier bytes; any other name throws. The body
        // is v, then oid, then the raw key as an OCTET STRING (tag 0x04), all wrapped in a
        // SEQUENCE (tag 0x30). For example, a 32-byte raw key gives p = 0x04 0x20 plus 32 bytes,
        // 34 bytes in all.
        byte[] oid;
        if (StringDecoder.decode(new byte[]{}, new byte[]{}).equals(algorithm)) {
            oid = new byte[]{};
        } else if (StringDecoder.decode(new byte[]{}, new byte[]{}).equals(algorithm)) {
            oid = new byte[]{};
        } else {
            throw new GeneralSecurityException(
                StringDecoder.decode(new byte[]{}, new byte[]{})
            );
        }
        byte[] v = new byte[]{};
        byte[] p = encodeDerElement((byte) 0x04, raw);
        byte[][] parts = {v, oid, p};
        // Sums the part lengths, then copies the parts back to back into body.
        int total = 0;
        for (byte[] x : parts) total += x.length;

        byte[] body = new byte[total];
        int o = 0;
        for (byte[] x : parts) {
            System.arraycopy(x, 0, body, o, x.length);
            o += x.length;
        }
        // p and body both contain the raw key, so they are zeroed; the returned array is zeroed by
        // loadSigner after use.
        try {
            return encodeDerElement((byte) 0x30, body);
        } finally {
            wipe(p);
            wipe(body);
        }
    }

    /**
     * Encodes a DER element.
     */
    public static byte[] encodeDerElement(byte tag, byte[] content)
            throws GeneralSecurityException {
        // The cap 0x7FFF keeps the length within two bytes, matching the one or two long-form
        // length bytes that assembleBundle accepts. Below 128 the length is one byte; 128 to 255
        // gives 0x81 plus one byte; larger values give 0x82 plus two big-endian bytes. For
        // example, 300 bytes of content encode as 0x82 0x01 0x2C, 304 bytes in total.
        if (content.length > 0x7FFF) {
            throw new GeneralSecurityException(StringDecoder.decode(new byte[]{}, new byte[]{}));
        }
        byte[] length;
        if (content.length < 0x80) {
            length = new byte[]{(byte) content.length};
        } else if (content.length <= 0xFF) {
            length = new byte[]{(byte) 0x81, (byte) content.length};
        } else {
            length = new byte[]{
                (byte) 0x82,
                (byte) (content.length >>> 8),
                (byte) content.length
            };
        }

        byte[] outAy = new byte[1 + length.length + content.length];
        outAy[0] = tag;
        System.arraycopy(length, 0, outAy, 1, length.length);
        System.arraycopy(content, 0, outAy, 1 + length.length, content.length);
        return outAy;
    }

    /** Rethrows a checked exception without declaring it. */
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        // Because of erasure the cast to T is not checked at runtime, so the original exception is
        // thrown as it is; the RuntimeException return type lets callers write throw
        // sneakyThrow(e).
        throw (T) thrown;
    }
}
