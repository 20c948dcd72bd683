package app.core;

import android.net.DnsResolver;

import java.net.InetAddress;
import java.net.UnknownHostException;
import java.util.List;
import java.util.concurrent.CompletableFuture;

/** Completes a future with a DNS answer; no address or a DNS error completes it with an UnknownHostException. */
public final class DnsCallback implements DnsResolver.Callback<List<InetAddress>> {
    public final CompletableFuture<InetAddress[]> future;

    public DnsCallback(CompletableFuture<InetAddress[]> future) {
        this.future = future;
    }

    @Override
    public void onAnswer(List<InetAddress> answer, int rcode) {
        if (answer.isEmpty()) {
            future.completeExceptionally(new UnknownHostException(String.valueOf(rcode)));
        } else {
            future.complete(answer.toArray(new InetAddress[0]));
        }
    }

    @Override
    public void onError(DnsResolver.DnsException error) {
        UnknownHostException failure = new UnknownHostException(error.getMessage());
        failure.initCause(error);
        future.completeExceptionally(failure);
    }
}
