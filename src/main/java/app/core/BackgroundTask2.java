/*
 * Runs one of three background jobs chosen by mode: resolving a hostname to an InetAddress array,
 * reading a process's error stream through ProcessExecutor.readLimited, or writing a JSON value
 * into an EncryptedCache store. The target and argument are cast to different types per mode, so
 * whoever builds the task must pair them with the matching mode, or call fails with a
 * ClassCastException. It implements Callable so it can run on an executor and return its result or
 * checked exception there.
 */
package app.core;

import android.net.ConnectivityManager;
import android.net.DnsResolver;
import android.net.InetAddresses;
import android.net.Network;
import android.os.Build;
import android.os.CancellationSignal;

import java.io.IOException;
import java.net.InetAddress;
import java.net.UnknownHostException;
import java.util.concurrent.Callable;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.ExecutionException;

public final class BackgroundTask2 implements Callable<Object> {

    public final int mode;
    public final Object target;
    public final Object argument;

    public BackgroundTask2(Object target, int mode, Object argument) {
        this.mode = mode;
        this.target = target;
        this.argument = argument;
    }

    @Override
    public final Object call() throws IOException, InterruptedException {
        // Mode 0 resolves, mode 1 reads stderr, and any other value, negative included, falls to
        // the cache write.
        switch (mode) {
            case 0 -> {
                ConnectivityManager connectivityManager = ((AppContextHolder) ((DnsResolver2) target).hooks).context.getSystemService(ConnectivityManager.class);
                // The network is null when the service is unavailable or there is no active
                // network; the pre-Q branch then uses the default resolver.
                Network network = connectivityManager == null ? null : connectivityManager.getActiveNetwork();
                String hostname = (String) argument;
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                    // A null or empty hostname, or one equal to this decoded constant ignoring
                    // case, skips the Android DnsResolver and goes to InetAddress.getAllByName.
                    if (hostname != null && !hostname.isEmpty() && !StringDecoder.decode(new byte[]{}, new byte[]{}).equalsIgnoreCase(hostname)) {
                        String address = hostname;
                        // When wrapped in the decoded prefix and suffix and containing a colon,
                        // one character is cut from each end before the numeric check; the DNS
                        // query below still receives the untrimmed hostname.
                        if (hostname.startsWith(StringDecoder.decode(new byte[]{}, new byte[]{})) && hostname.endsWith(StringDecoder.decode(new byte[]{}, new byte[]{}))
                                && hostname.indexOf(':') != -1) {
                            address = AppBootstrap.trimEnds(hostname, 1, 1);
                        }
                        // Numeric literals are parsed locally, so no DNS query is sent for them.
                        if (InetAddresses.isNumericAddress(address)) {
                            return new InetAddress[]{InetAddresses.parseNumericAddress(address)};
                        } else {
                            CancellationSignal signal = new CancellationSignal();
                            CompletableFuture<InetAddress[]> future = new CompletableFuture<>();
                            try {
                                DnsQueryHelper.queryDns(DnsResolver.getInstance(), network, hostname, signal, new DnsCallback(future));
                                // Blocks until DnsCallback completes or fails the future.
                                return future.get();
                            } catch (ExecutionException e) {
                                // The failure cause is rethrown as UnknownHostException; a cause
                                // of any other type raises ClassCastException here instead.
                                throw (UnknownHostException) e.getCause();
                            } finally {
                                // Runs on success, failure and interruption, cancelling both the
                                // future and the pending query so an abandoned wait does not leave
                                // a lookup running.
                                future.cancel(false);
                                signal.cancel();
                            }
                        }
                    } else {
                        return InetAddress.getAllByName(hostname);
                    }
                } else if (network == null) {
                    return InetAddress.getAllByName(hostname);
                } else {
                    return network.getAllByName(hostname);
                }
            }
            case 1 -> {
                return ProcessExecutor.readLimited(((Process) target).getErrorStream(), (ProcessExecutor.Buffer2) argument);
            }
            default -> {
                EncryptedCache ec = (EncryptedCache) target;
                EncryptedCache.Request request = (EncryptedCache.Request) argument;
                // This mode always returns null.
                ec.store.put(request.key, request.valueJson);
                return null;
            }
        }
    }
}
