package app.core;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.Signature;
import android.content.pm.SigningInfo;
import android.net.Uri;
import android.os.Looper;

import androidx.core.content.FileProvider;

import com.renvivel.android.R;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.security.cert.Certificate;
import java.security.cert.CertificateEncodingException;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.jar.JarEntry;
import java.util.jar.JarFile;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowApplicationPackageManager;

/**
 * The self-update job: the update APK's verification and its install intent, and a failed download on the update
 * screen. The APKs are real (src/test/apk/make.sh);
 * the host can't collect an APK's signers (Android 15's verifier maps the file through JDK internals), so
 * {@link ArchiveSigners} parses the APK with the framework's parser and takes the signers from its JAR signature.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = UpdateTest.ArchiveSigners.class)
public class UpdateTest {
    @Implements(className = "android.app.ApplicationPackageManager", isInAndroidSdk = false)
    public static class ArchiveSigners extends ShadowApplicationPackageManager {
        @Implementation
        @Override
        protected PackageInfo getPackageArchiveInfo(String archiveFilePath, int flags) {
            PackageInfo info = super.getPackageArchiveInfo(archiveFilePath, 0);
            if (info == null) {
                return null;
            }
            List<Signature> signers = new ArrayList<>();
            try (JarFile jar = new JarFile(archiveFilePath, true)) {
                JarEntry entry = jar.getJarEntry("AndroidManifest.xml");
                try (InputStream in = jar.getInputStream(entry)) {
                    in.readAllBytes();
                }
                for (Certificate certificate : entry.getCertificates()) {
                    signers.add(new Signature(certificate.getEncoded()));
                }
            } catch (IOException | CertificateEncodingException e) {
                return null;
            }
            info.signingInfo = signingInfo(signers.toArray(new Signature[0]));
            return info;
        }
    }

    private Application app;
    private ApkInstaller installer;
    private final RemoteParser.Config offer = new RemoteParser.Config(true, true, "1.0.1", null, null, null);

    @Before
    public void installedAsVersion1SignedWithKeyA() throws IOException, ReflectiveOperationException {
        app = RuntimeEnvironment.getApplication();
        PackageInfo installed = shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName());
        installed.setLongVersionCode(1);
        installed.signingInfo = signingInfo(new Signature(resource("test-a.cer")));
        installer = new ApkInstaller(app);
        // FileProvider keeps an authority's folders for the process; each test has folders of its own.
        Field roots = FileProvider.class.getDeclaredField("sCache");
        roots.setAccessible(true);
        ((Map<?, ?>) roots.get(null)).clear();
    }

    private static SigningInfo signingInfo(Signature... signers) {
        SigningInfo info = new SigningInfo();
        shadowOf(info).setSignatures(signers);
        return info;
    }

    private static byte[] resource(String name) throws IOException {
        try (InputStream in = UpdateTest.class.getResourceAsStream("/update/" + name)) {
            return in.readAllBytes();
        }
    }

    private File staged(String name) throws IOException {
        File file = new File(app.getCacheDir(), name);
        try (InputStream in = UpdateTest.class.getResourceAsStream("/update/" + name)) {
            Files.copy(in, file.toPath(), StandardCopyOption.REPLACE_EXISTING);
        }
        return file;
    }

    @Test
    public void verifiedUpdateYieldsInstallIntentWithContentUriAndReadGrant() throws IOException {
        ApkInstaller.StagedApk apk = installer.verifyUpdateApk(staged("update-ok.apk"), offer);
        Intent intent = installer.createInstallIntent(apk);
        Uri uri = intent.getData();
        assertEquals("content", uri.getScheme());
        assertEquals("com.renvivel.android", uri.getAuthority());
        assertTrue((intent.getFlags() & Intent.FLAG_GRANT_READ_URI_PERMISSION) != 0);
    }

    @Test
    public void refusesLowerVersionOtherPackageOtherSignerAndOtherVersionName() throws IOException {
        assertThrows(IOException.class, () -> installer.verifyUpdateApk(staged("update-low.apk"), offer));
        assertThrows(IOException.class, () -> installer.verifyUpdateApk(staged("update-other-package.apk"), offer));
        assertThrows(IOException.class, () -> installer.verifyUpdateApk(staged("update-other-signer.apk"), offer));
        RemoteParser.Config otherName = new RemoteParser.Config(true, true, "1.0.2", null, null, null);
        assertThrows(IOException.class, () -> installer.verifyUpdateApk(staged("update-ok.apk"), otherName));
    }

    @Test
    public void refusesFilesOutsideTheCacheAndOffersNotEnabled() throws IOException {
        File outside = new File(app.getFilesDir(), "update-ok.apk");
        Files.copy(staged("update-ok.apk").toPath(), outside.toPath(), StandardCopyOption.REPLACE_EXISTING);
        assertThrows(IOException.class, () -> installer.verifyUpdateApk(outside, offer));
        RemoteParser.Config none = new RemoteParser.Config(false, null, null, null);
        assertThrows(IOException.class, () -> installer.verifyUpdateApk(staged("update-ok.apk"), none));
    }

    @Test
    public void stagedApkChangedAfterVerificationIsNotInstalled() throws IOException {
        File file = staged("update-ok.apk");
        ApkInstaller.StagedApk apk = installer.verifyUpdateApk(file, offer);
        Files.write(file.toPath(), new byte[]{1, 2, 3});
        assertThrows(IOException.class, () -> installer.createInstallIntent(apk));
    }

    /** A download that fails is shown on the update screen, which offers the download again. */
    @Test
    public void failedDownloadIsShownAndOfferedAgain() throws Exception {
        DownloadActivity screen = Robolectric.buildActivity(DownloadActivity.class).setup().get();
        screen.executor.submit(() -> { }).get();
        shadowOf(Looper.getMainLooper()).idle();
        screen.loading = false;
        screen.updateInfo = offer;

        screen.startDownload();
        assertTrue(screen.loading);
        screen.executor.submit(() -> { }).get();
        shadowOf(Looper.getMainLooper()).idle();

        assertFalse(screen.loading);
        assertTrue(screen.statusText.startsWith(screen.getString(R.string.update_failed)));
    }

    /** Install without the right to install packages opens its setting; coming back with it granted installs. */
    @Test
    public void installGoesOnWhenTheUserReturnsFromThePermissionSetting() throws Exception {
        ActivityController<DownloadActivity> controller = Robolectric.buildActivity(DownloadActivity.class).setup();
        DownloadActivity screen = controller.get();
        screen.executor.submit(() -> { }).get();
        shadowOf(Looper.getMainLooper()).idle();
        screen.apkSource = installer.verifyUpdateApk(staged("update-ok.apk"), offer);

        screen.installUpdate();
        assertNull(shadowOf(screen).getNextStartedActivity().getData().getScheme());
        controller.pause();
        shadowOf(app.getPackageManager()).setCanRequestPackageInstalls(true);
        controller.resume();
        assertEquals("content", shadowOf(screen).getNextStartedActivity().getData().getScheme());
    }
}
