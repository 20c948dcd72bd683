/*
 * Wraps a TLS socket adapter that is created lazily by a factory. The factory decides which
 * sockets are supported. The first matching socket seen by ensureDelegate creates the delegate,
 * which is kept for all later calls. Protocol queries and extension setup go to the delegate when
 * one exists and do nothing otherwise.
 */
package app.core;

import java.util.List;

import javax.net.ssl.SSLSocket;

public final class DelegatingSslSocketAdapter implements TlsSocketAdapter {
    public TlsSocketAdapter delegate;
    public final SocketAdapterFactory factory;

    public interface SocketAdapterFactory {
        boolean matchesSocket(SSLSocket socket);

        TlsSocketAdapter createDelegate(SSLSocket socket);
    }

    public DelegatingSslSocketAdapter(SocketAdapterFactory factory) {
        this.factory = factory;
    }

    @Override
    public boolean isSupported(SSLSocket sslSocket) {
        return this.factory.matchesSocket(sslSocket);
    }

    @Override
    public String getSelectedProtocol(SSLSocket sslSocket) {
        TlsSocketAdapter delegate = ensureDelegate(sslSocket);
        if (delegate != null) {
            return delegate.getSelectedProtocol(sslSocket);
        }
        // Reached when no delegate exists and this socket does not match.
        return null;
    }

    @Override
    public void configureTlsExtensions(SSLSocket sslSocket, String str, List<? extends okhttp3.Protocol> list) {
        // The protocol list is checked before any delegate is created.
        Preconditions.checkNotNullParam("protocols", list);
        TlsSocketAdapter delegate = ensureDelegate(sslSocket);
        if (delegate != null) {
            delegate.configureTlsExtensions(sslSocket, str, list);
        }
    }

    @Override
    public boolean supportsAlpn() {
        // Always reports ALPN support, whether or not a delegate exists.
        return true;
    }

    /**
     * Synchronized so that at most one delegate is created; once set, it is returned even for
     * sockets the factory would not match.
     */
    public final synchronized TlsSocketAdapter ensureDelegate(SSLSocket sslSocket) {
        if (this.delegate == null && this.factory.matchesSocket(sslSocket)) {
            this.delegate = this.factory.createDelegate(sslSocket);
        }
        return this.delegate;
    }
}
