package app.core;

import java.util.List;

import javax.net.ssl.SSLSocket;

import okhttp3.Protocol;

/** Per-provider TLS socket support used by the platform copies (okhttp3.internal.platform.android.SocketAdapter). */
public interface TlsSocketAdapter {

    boolean isSupported(SSLSocket sslSocket);

    String getSelectedProtocol(SSLSocket sslSocket);

    void configureTlsExtensions(SSLSocket sslSocket, String hostname, List<? extends Protocol> protocols);

    boolean supportsAlpn();
}
