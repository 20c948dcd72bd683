package app.core;

import android.content.Context;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.util.Collection;

/**
 * The pairing probe: talks to a service found by AddressMatcher on this device. Only an endpoint on one of this
 * device's own addresses is contacted. For the pairing service (not {@link Endpoint#secure}) the code is sent as
 * one line and the service must answer with the same code (a ping whose answer has to match); for the connect
 * service (secure) a connection that opens is the answer.
 */
public final class NetworkProbe {
    public static final int TIMEOUT_MS = 5000;


    public NetworkProbe(Context context) {
    }

    public PairingClient.ProbeResult pingMatching(Endpoint endpoint, String code, Collection<InetAddress> localAddresses) {
        if (endpoint == null || !AddressMatcher.containsAddress(endpoint.address, localAddresses)) {
            return new PairingClient.ProbeResult(false, "not a service on this device");
        }
        if (!endpoint.secure && (code == null || code.isEmpty())) {
            return new PairingClient.ProbeResult(false, "no pairing code");
        }
        try (Socket socket = new Socket()) {
            socket.connect(new InetSocketAddress(endpoint.address, endpoint.port), TIMEOUT_MS);
            socket.setSoTimeout(TIMEOUT_MS);
            if (endpoint.secure) {
                return new PairingClient.ProbeResult(true, "");
            }
            OutputStream out = socket.getOutputStream();
            out.write((code + "\n").getBytes(StandardCharsets.UTF_8));
            out.flush();
            String reply = new BufferedReader(new InputStreamReader(socket.getInputStream(), StandardCharsets.UTF_8)).readLine();
            if (code.equals(reply)) {
                return new PairingClient.ProbeResult(true, "");
            }
            return new PairingClient.ProbeResult(false, "pairing code refused");
        } catch (IOException e) {
            return new PairingClient.ProbeResult(false, "pairing service unreachable: " + e.getMessage());
        }
    }
}
