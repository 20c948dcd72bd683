package app.core;

import android.net.ssl.SSLSockets;

import javax.net.ssl.SSLSocket;

public final class SocketConfig {

    public static void enableSessionTickets(SSLSocket socket) {
        SSLSockets.setUseSessionTickets(socket, true);
    }
}
