package app.core;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Looper;

import app.stub.device.PairingEndpoint;

import java.net.InetAddress;
import java.net.ServerSocket;
import java.util.ArrayList;
import java.util.Collection;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class PairingTest {
    private static Context context() {
        return RuntimeEnvironment.getApplication();
    }

    // Discovery keeps a service only when its host is one of this device's own addresses.
    @Test
    public void onlyServicesOnThisDevicesOwnAddressesCount() throws Exception {
        Collection<InetAddress> own = AddressMatcher.getLocalAddresses(context());
        assertTrue(AddressMatcher.containsAddress(InetAddress.getLoopbackAddress(), own));
        assertFalse(AddressMatcher.containsAddress(InetAddress.getByName("203.0.113.7"), own));
        assertFalse(AddressMatcher.containsAddress(null, own));
    }

    // The probe sends the code to this device's pairing service; the matching answer pairs.
    @Test
    public void probeWithTheShownCodePairs() throws Exception {
        try (PairingEndpoint device = new PairingEndpoint("482913")) {
            Endpoint endpoint = new Endpoint("device", device.address(), device.port(), false);
            PairingClient.ProbeResult result = new NetworkProbe(context())
                    .pingMatching(endpoint, "482913", AddressMatcher.getLocalAddresses(context()));
            assertTrue(result.success);
        }
    }

    @Test
    public void probeRefusals() throws Exception {
        Collection<InetAddress> own = AddressMatcher.getLocalAddresses(context());
        NetworkProbe probe = new NetworkProbe(context());
        try (PairingEndpoint device = new PairingEndpoint("482913")) {
            Endpoint endpoint = new Endpoint("device", device.address(), device.port(), false);
            // A wrong code is refused by the service.
            PairingClient.ProbeResult wrong = probe.pingMatching(endpoint, "000000", own);
            assertFalse(wrong.success);
            assertEquals("pairing code refused", wrong.error);
            // No code: nothing is sent.
            assertFalse(probe.pingMatching(endpoint, "", own).success);
            // A service whose host is not one of this device's addresses is never contacted.
            PairingClient.ProbeResult foreign = probe.pingMatching(endpoint, "482913", new ArrayList<>());
            assertEquals("not a service on this device", foreign.error);
        }
    }

    @Test
    public void probeOfConnectServiceAndOfAClosedPort() throws Exception {
        Collection<InetAddress> own = AddressMatcher.getLocalAddresses(context());
        NetworkProbe probe = new NetworkProbe(context());
        try (PairingEndpoint device = new PairingEndpoint("482913")) {
            // The connect service (second type) answers by accepting the connection.
            assertTrue(probe.pingMatching(new Endpoint("device", device.address(), device.port(), true), null, own).success);
        }
        int closedPort;
        try (ServerSocket socket = new ServerSocket(0, 1, InetAddress.getLoopbackAddress())) {
            closedPort = socket.getLocalPort();
        }
        PairingClient.ProbeResult down = probe.pingMatching(
                new Endpoint("device", InetAddress.getLoopbackAddress(), closedPort, false), "482913", own);
        assertFalse(down.success);
        assertTrue(down.error.startsWith("pairing service unreachable"));
    }

    // With no NSD service on the device (its system-service name is a hidden string here), discovery can't start.
    @Test
    public void discoveryWithoutNsdManagerFails() {
        assertThrows(IllegalStateException.class, () -> new AddressMatcher(context(), null));
    }

    // Ending a pairing while a connection attempt runs waits for the attempt on the worker, then stops on the main thread.
    @Test
    public void endingDuringAnAttemptStopsOnceTheAttemptIsDone() throws Exception {
        PairingService service = Robolectric.buildService(PairingService.class).create().get();
        service.active = true;
        service.connecting = true;

        service.endWithMessage("ended");
        assertTrue(service.stopping);
        assertTrue(service.active);
        service.executor.submit(() -> { }).get();
        shadowOf(Looper.getMainLooper()).idle();

        assertFalse(service.active);
        assertEquals("ended", PairingService.statusText);
    }
}
