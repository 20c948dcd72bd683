package app.core;

import android.annotation.SuppressLint;
import android.net.http.X509TrustManagerExtensions;
import android.os.Build;
import android.security.NetworkSecurityPolicy;

import java.util.ArrayList;
import java.util.List;

import javax.net.ssl.SSLSocket;
import javax.net.ssl.X509TrustManager;

public final class TlsPlatform extends PlatformSocketAdapter {
    public static final boolean isSupported = PlatformSocketAdapter.Companion.isAndroid() && Build.VERSION.SDK_INT >= 29;
    public final ArrayList providers;

    @Override
    public CertificateCleaner buildCertificateChainCleaner(X509TrustManager trustManager) {
        X509TrustManagerExtensions trustManagerExtensions = null;
        try {
            trustManagerExtensions = new X509TrustManagerExtensions(trustManager);
        } catch (IllegalArgumentException ignored) {
        }
        AndroidCertificateCleaner cleaner = trustManagerExtensions != null ?
                new AndroidCertificateCleaner(trustManager, trustManagerExtensions) : null;
        return cleaner != null ? cleaner : new BasicCertificateCleaner(trustRootIndex(trustManager));
    }

    @Override
    public void configureProtocols(SSLSocket sslSocket, String hostname, List<? extends Protocol> protocols) {
        NullChecks.checkParamNotNull(protocols, "protocols");
        SslSupport delegate = null;
        for (Object provider : providers) {
            if (((SslSupport) provider).isSupported(sslSocket)) {
                delegate = (SslSupport) provider;
                break;
            }
        }
        if (delegate != null) {
            delegate.configureProtocols(sslSocket, hostname, protocols);
        }
    }

    @Override
    public String selectProtocol(SSLSocket sslSocket) {
        SslSupport delegate = null;
        for (Object provider : providers) {
            if (((SslSupport) provider).isSupported(sslSocket)) {
                delegate = (SslSupport) provider;
                break;
            }
        }
        return delegate != null ? delegate.getSelectedProtocol(sslSocket) : null;
    }

    @Override
    @SuppressLint("NewApi")
    public boolean isCleartextPermitted(String hostname) {
        NullChecks.checkParamNotNull(hostname, "hostname");
        return NetworkSecurityPolicy.getInstance().isCleartextTrafficPermitted(hostname);
    }

    public TlsPlatform() {
        boolean androidSign = PlatformSocketAdapter.Companion.isAndroid() && Build.VERSION.SDK_INT >= 29;
        SslSupport delegate[] = {androidSign ? new Api29SslSupport() : null,
                new DelegatingSslSocketAdapter(ClassHolder.factory),
                new DelegatingSslSocketAdapter(ConscryptPlatform.factory),
                new DelegatingSslSocketAdapter(AltPlatform.factory)};
        ArrayList delegates = ArrayUtils.asList(delegate);
        ArrayList result = new ArrayList();
        for (Object d : delegates) {
            if (((SslSupport) d).supportsAlpn()) {
                result.add(d);
            }
        }
        providers = result;
    }
}
