/*
 * Supplies an OkHttp Platform for Android that routes TLS socket work to the first matching socket
 * adapter. The constructor builds a priority list: the Android 10 adapter only on Android Q or
 * later, then Play provider, Conscrypt and BouncyCastle. It keeps those that report support.
 * configureTlsExtensions and getSelectedProtocol both pick the first adapter in that list matching
 * the socket. Certificate chain cleaning and cleartext checks use Android platform APIs.
 */
package app.core;

import android.annotation.SuppressLint;
import android.net.http.X509TrustManagerExtensions;
import android.os.Build;
import android.security.NetworkSecurityPolicy;

import java.util.ArrayList;
import java.util.List;

import javax.net.ssl.SSLSocket;
import javax.net.ssl.X509TrustManager;

import kotlin.collections.CollectionsKt;
import kotlin.jvm.internal.Intrinsics;
import okhttp3.Protocol;
import okhttp3.internal.platform.Platform;
import okhttp3.internal.platform.android.Android10SocketAdapter;
import okhttp3.internal.platform.android.AndroidCertificateChainCleaner;
import okhttp3.internal.platform.android.AndroidSocketAdapter;
import okhttp3.internal.platform.android.BouncyCastleSocketAdapter;
import okhttp3.internal.platform.android.ConscryptSocketAdapter;
import okhttp3.internal.platform.android.DeferredSocketAdapter;
import okhttp3.internal.platform.android.SocketAdapter;
import okhttp3.internal.tls.BasicCertificateChainCleaner;
import okhttp3.internal.tls.CertificateChainCleaner;

public final class TlsPlatform extends Platform {
    /**
     * Same Android Q or later test that the constructor applies to the Android 10 adapter.
     */
    public static final boolean isSupported = Platform.Companion.isAndroid() && Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q;
    /**
     * Supported adapters in priority order, fixed at construction; the order decides which one
     * handles a socket when several match.
     */
    public final ArrayList providers;

    @Override
    public CertificateChainCleaner buildCertificateChainCleaner(X509TrustManager trustManager) {
        X509TrustManagerExtensions trustManagerExtensions = null;
        try {
            // The constructor throws IllegalArgumentException for trust managers it can't wrap;
            // the catch then leads to the fallback of BasicCertificateChainCleaner over the trust
            // manager's root index.
            trustManagerExtensions = new X509TrustManagerExtensions(trustManager);
        } catch (IllegalArgumentException ignored) {
        }
        AndroidCertificateChainCleaner cleaner = trustManagerExtensions != null ?
                new AndroidCertificateChainCleaner(trustManager, trustManagerExtensions) : null;
        return cleaner != null ? cleaner : new BasicCertificateChainCleaner(buildTrustRootIndex(trustManager));
    }

    @Override
    public void configureTlsExtensions(SSLSocket sslSocket, String hostname, List<Protocol> protocols) {
        Intrinsics.checkNotNullParameter(protocols, "protocols");
        SocketAdapter delegate = null;
        for (Object provider : providers) {
            if (((SocketAdapter) provider).matchesSocket(sslSocket)) {
                delegate = (SocketAdapter) provider;
                break;
            }
        }
        // When no adapter matches, the socket is left as is and no ALPN protocols are set.
        if (delegate != null) {
            delegate.configureTlsExtensions(sslSocket, hostname, protocols);
        }
    }

    @Override
    public String getSelectedProtocol(SSLSocket sslSocket) {
        SocketAdapter delegate = null;
        for (Object provider : providers) {
            if (((SocketAdapter) provider).matchesSocket(sslSocket)) {
                delegate = (SocketAdapter) provider;
                break;
            }
        }
        // null when no adapter matches the socket.
        return delegate != null ? delegate.getSelectedProtocol(sslSocket) : null;
    }

    @Override
    @SuppressLint("NewApi")
    public boolean isCleartextTrafficPermitted(String hostname) {
        Intrinsics.checkNotNullParameter(hostname, "hostname");
        // Asks the app's network security policy per host, so per-domain cleartext rules apply.
        return NetworkSecurityPolicy.getInstance().isCleartextTrafficPermitted(hostname);
    }

    public TlsPlatform() {
        boolean androidSign = Platform.Companion.isAndroid() && Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q;
        SocketAdapter delegate[] = {androidSign ? new Android10SocketAdapter() : null,
                new DeferredSocketAdapter(AndroidSocketAdapter.Companion.getPlayProviderFactory()),
                new DeferredSocketAdapter(ConscryptSocketAdapter.Companion.getFactory()),
                new DeferredSocketAdapter(BouncyCastleSocketAdapter.Companion.getFactory())};
        // listOfNotNull drops the null slot left before Android Q, so only the three deferred
        // adapters remain there.
        ArrayList delegates = new ArrayList(CollectionsKt.listOfNotNull(delegate));
        ArrayList result = new ArrayList();
        for (Object d : delegates) {
            if (((SocketAdapter) d).isSupported()) {
                result.add(d);
            }
        }
        providers = result;
    }
}
