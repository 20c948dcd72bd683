/*
 * Runs an ordered series of installation checks and turns any failure into a logged
 * VerificationException. checkInstallation builds an anonymous checker over the given Context and
 * calls its checks in this order: the debuggable and backup flags, the signing certificate digest
 * through matchesChecksum, a native integrity call, the APK's index entry through IndexVerifier,
 * and a native class-loader value whose bits are then validated. Each failure goes through
 * logFailure, which logs the stage and value and returns the exception to throw. Failures classed
 * as tampering set the static tampered flag and lastCheckValue, so later calls that reach that
 * point fail at once with reason 6.
 */
package app.core;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.content.pm.SigningInfo;
import android.os.Build;
import android.util.Log;

import java.io.IOException;
import java.io.InputStream;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Enumeration;
import java.util.Locale;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

public final class IntegrityChecker {
    /**
     * Sticky flag set only by tamper-class failures and never cleared here; volatile so other
     * threads see it once it is set.
     */
    public static volatile boolean tampered = false;
    /**
     * Check value recorded with the tamper flag, reported again by every short-circuited later
     * call.
     */
    public static long lastCheckValue = 0;

    /**
     * Digests each non-null signature and compares the result with expected, returning true on the
     * first match. An empty or null array fails, and a null expected would throw once a signature
     * is reached. The digest object is reused because each digest() call resets it.
     */
    public static boolean matchesChecksum(Signature[] sigs, String expected)
            throws NoSuchAlgorithmException {
        if (sigs == null || sigs.length == 0)
            return false;

        MessageDigest digest = MessageDigest.getInstance(StringDecoder.decode(
    new byte[]{},
    new byte[]{}));
        for (Signature s : sigs) {
            if (s == null)
                continue;

            var hash = digest.digest(s.toByteArray());
            var signatureChecksum = new StringBuilder(hash.length * 2);
            for (var b : hash) {
                // The b & 0xFF turns the signed byte into 0 to 255 before formatting, so byte -1
                // is formatted as 255 rather than -1.
                signatureChecksum
                        .append(String.format(Locale.ROOT, StringDecoder.decode(
    new byte[]{},
    new byte[]{}
), b & 0xFF));
            }
            if (expected.equals(signatureChecksum.toString()))
                return true;
        }
        return false;
    }

    /**
     * Builds an error log line with the caller's stage, a secondary code (4 when tampered, 3
     * otherwise) and the check value as unsigned hex, so -1 prints as ffffffffffffffff. It returns
     * the exception rather than throwing it, so callers write throw logFailure(...).
     */
    public static VerificationException logFailure(boolean wasTampered, int reason, long checkValue) {
        var nativeReason = wasTampered ? 4 : 3;
        var message = StringDecoder.decode(
    new byte[]{},
    new byte[]{}
)
                + reason
                + StringDecoder.decode(
    new byte[]{},
    new byte[]{}
)
                + nativeReason
                + StringDecoder.decode(
    new byte[]{},
    new byte[]{}
)
                + Long.toUnsignedString(checkValue, 16);
        Log.println(Log.ERROR, StringDecoder.decode(
    new byte[]{},
    new byte[]{}
), message);
        return new VerificationException(wasTampered);
    }

    public static final class VerificationException extends IOException {
        /**
         * Holds the wasTampered argument that logFailure passes in.
         */
        public final boolean trusted;

        public VerificationException(boolean trusted) {
            super(trusted ? StringDecoder.decode(
    new byte[]{-77,107,22,-4},
    new byte[]{}
)
                    : StringDecoder.decode(
    new byte[]{-43,-31,-86,56},
    new byte[]{}
));
            this.trusted = trusted;
        }
    }

    /**
     * When the two decoded strings differ, the method returns before any check runs.
     */
    public static void checkInstallation(Context context) throws IOException {
        if (context == null) {
            throw new NullPointerException(StringDecoder.decode(
    new byte[]{},
    new byte[]{}
));
        }
        else if (!StringDecoder.decode(
    new byte[]{},
    new byte[]{}
).equals(StringDecoder.decode(
    new byte[]{},
    new byte[]{}
)))
        {
            return;
        }

        var check = new Object() {
            public final void checkInstallerSignature() throws IOException {
                // The expected digest must be non-blank, must differ from a second decoded value,
                // and must match a pattern after stripping and lower-casing; otherwise install
                // stays null and the check fails.
                final var expectedDigest = StringDecoder.decode(
    new byte[]{},
    new byte[]{}
);
                String install = null;
                if (!expectedDigest.trim().isEmpty() && !StringDecoder.decode(
    new byte[]{},
    new byte[]{}
).equalsIgnoreCase(expectedDigest.trim())) {
                    // matchesChecksum compares with case-sensitive equals, so the expected value
                    // is normalised to lower case here.
                    var sigValue = expectedDigest.replace(StringDecoder.decode(
    new byte[]{},
    new byte[]{}
), "").trim().toLowerCase(Locale.ROOT);
                    if (sigValue.matches(StringDecoder.decode(
    new byte[]{},
    new byte[]{}
))) {
                        install = sigValue;
                    }
                }
                if (install == null) {
                    throw new IOException(StringDecoder.decode(
    new byte[]{},
    new byte[]{}
));
                }

                var ctx = context;
                PackageManager pm;
                boolean allowed;
                try {
                    pm = ctx.getPackageManager();
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
                        PackageInfo info = pm.getPackageInfo(ctx.getPackageName(),
                                PackageManager.GET_SIGNING_CERTIFICATES);
                        SigningInfo signingInfo = info.signingInfo;
                        if (signingInfo == null) {
                            throw new IOException(StringDecoder.decode(
    new byte[]{},
    new byte[]{}
));
                        }
                        // With several signers all current APK signers are checked; otherwise the
                        // rotation history is used, so a match on any certificate in that history
                        // passes.
                        allowed = matchesChecksum(
                                signingInfo.hasMultipleSigners()
                                        ? info.signingInfo.getApkContentsSigners()
                                        : info.signingInfo.getSigningCertificateHistory(),
                                install);
                    } else {
                        // Before API 28 only the deprecated GET_SIGNATURES list is available.
                        @SuppressWarnings("deprecation")
                        PackageInfo info = pm.getPackageInfo(ctx.getPackageName(), PackageManager.GET_SIGNATURES);
                        allowed = matchesChecksum(info.signatures, install);
                    }
                } catch (PackageManager.NameNotFoundException | NoSuchAlgorithmException e) {
                    throw new IOException(StringDecoder.decode(
    new byte[]{},
    new byte[]{}
), e);
                }

                if (!allowed) {
                    throw new IOException(StringDecoder.decode(
    new byte[]{},
    new byte[]{}
));
                }
            }

            public final void checkSourceDir() throws IOException {
                if (context == null) {
                    throw new NullPointerException(StringDecoder.decode(
    new byte[]{},
    new byte[]{}
));
                }
                ApplicationInfo appInfo = context.getApplicationInfo();
                if (appInfo == null
                        || appInfo.sourceDir == null
                        || appInfo.sourceDir.isEmpty())
                {
                    throw new IOException(StringDecoder.decode(
    new byte[]{},
    new byte[]{}
));
                }
                // Split APKs are rejected because only the base APK at sourceDir is scanned below.
                if (appInfo.splitSourceDirs != null && appInfo.splitSourceDirs.length != 0) {
                    throw new IOException(StringDecoder.decode(
    new byte[]{},
    new byte[]{}
));
                }

                try (ZipFile zf = new ZipFile(appInfo.sourceDir)) {
                    ZipEntry entry = null;
                    Enumeration<? extends ZipEntry> entries = zf.entries();
                    while (entries.hasMoreElements()) {
                        var current = entries.nextElement();
                        // A ZIP can hold several entries with the same name, so the loop walks
                        // every entry instead of using getEntry.
                        if (!IndexVerifier.INDEX_NAME.equals(current.getName())) {
                            continue;
                        }
                        // The index entry must be a single file
                        if (entry != null || current.isDirectory()) {
                            throw new IOException(StringDecoder.decode(
    new byte[]{},
    new byte[]{}
));
                        }
                        entry = current;
                    }
                    if (entry == null) {
                        throw new IOException(StringDecoder.decode(
    new byte[]{},
    new byte[]{}
));
                    }

                    try (InputStream is = zf.getInputStream(entry)) {
                        var ins = IndexVerifier.parseIndex(is);
                        IndexVerifier.verifyEntries(zf, ins);
                    }
                }
            }

            public final void checkDebuggable() throws IOException {
                var info = context.getApplicationInfo();
                if (info == null) {
                    throw new IOException(StringDecoder.decode(
    new byte[]{},
    new byte[]{}
));
                }
                // FLAG_DEBUGGABLE | FLAG_ALLOW_BACKUP
                if ((0x8002 & info.flags) != 0) {
                    throw new IOException(StringDecoder.decode(
    new byte[]{},
    new byte[]{}
));
                }
            }

            // The value it returns is validated bit by bit after the try block.
            public final long getLoaderId() {
                return NativeLib.inspectClassLoader(context.getClassLoader());
            }
        };

        if (tampered) {
            throw logFailure(true, 6, lastCheckValue);
        }

        // Stage of the check that failed, reported as the reason
        int stage = 1;
        // Stays 0 unless getLoaderId returns, so failures before stage 5 report 0.
        var checkId = 0L;

        try {
            check.checkDebuggable();
            stage = 2;
            check.checkInstallerSignature();
            stage = 3;
            // logFailure here yields a VerificationException, which the first catch rethrows as it
            // is.
            if (!NativeLib.isIntact()) {
                throw logFailure(false, 3, 0L);
            }
            stage = 4;
            check.checkSourceDir();
            stage = 5;
            checkId = check.getLoaderId();
        } catch (VerificationException e) {
            throw e;
        } catch (IndexVerifier.VerificationException e) {
            lastCheckValue = checkId;
            tampered = true;
            throw logFailure(true, stage, checkId);
        } catch (IOException | RuntimeException | LinkageError e) {
            throw logFailure(false, stage, checkId);
        }

        // Only bits of three 11-bit groups may be set; some combinations in the lowest group mark tampering
        var low = checkId & 0xFFFFFFFFL;
        var high = checkId >>> 32;
        // The mask keeps bits 0 to 10, 16 to 26 and 32 to 42; any bit outside them fails without
        // marking tampering.
        if ((checkId & ~0x7FF07FF07FFL) != 0L) {
            throw logFailure(false, 5, checkId);
        }
        else if ((low & 0x2c0) != 0 || ((low & 0x24) != 0 ? 1 : 0) + ((low & 0x08) != 0 ? 1 : 0)
                + ((low & 0x10) != 0 ? 1 : 0) >= 2 || (low & 0x500) == 0x500) {
            lastCheckValue = checkId;
            tampered = true;
            throw logFailure(true, 5, checkId);
        }
        else if (((low >>> 16) & 0x7FF) != 0 || (high & 0xC0) != 0 || (low & 0x03) != 0) {
            throw logFailure(false, 5, checkId);
        }
    }
}
