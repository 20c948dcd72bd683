/*
 * Device stand-in: the device's own pairing service (the system feature the app's NetworkProbe talks to). It listens
 * on the loopback address (one of this device's own addresses), reads one code line per connection and answers with
 * the code it shows when they match, else with a refusal line. Plain stand-in; not the system's protocol.
 */
package app.stub.device;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;

public final class PairingEndpoint implements AutoCloseable {
    public final String shownCode;
    public final ServerSocket server;

    public PairingEndpoint(String shownCode) throws IOException {
        this.shownCode = shownCode;
        this.server = new ServerSocket(0, 50, InetAddress.getLoopbackAddress());
        Thread thread = new Thread(this::serve, "pairing-endpoint");
        thread.setDaemon(true);
        thread.start();
    }

    public InetAddress address() {
        return server.getInetAddress();
    }

    public int port() {
        return server.getLocalPort();
    }

    private void serve() {
        while (!server.isClosed()) {
            try (Socket socket = server.accept()) {
                String line = new BufferedReader(new InputStreamReader(socket.getInputStream(), StandardCharsets.UTF_8)).readLine();
                String answer = shownCode.equals(line) ? shownCode : "refused";
                OutputStream out = socket.getOutputStream();
                out.write((answer + "\n").getBytes(StandardCharsets.UTF_8));
                out.flush();
            } catch (IOException e) {
                // closed, or the client went away: serve the next one
            }
        }
    }

    @Override
    public void close() throws IOException {
        server.close();
    }
}
