package app.core;

import android.net.DnsResolver;
import android.net.Network;
import android.os.CancellationSignal;

/** Starts an asynchronous DNS query on a network (API 29). */
public final class DnsQueryHelper {
    private DnsQueryHelper() {
    }

    public static void queryDns(DnsResolver resolver, Network network, String host, CancellationSignal signal,
            DnsCallback callback) {
        resolver.query(network, host, DnsResolver.FLAG_EMPTY, Runnable::run, signal, callback);
    }
}
