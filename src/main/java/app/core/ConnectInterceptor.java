/*
 * Acquires a connection for a call and installs a RealExchange before handing the request to the
 * rest of the interceptor chain. It first checks, under the call's lock, that the call is still
 * active and has no request or response body open. It then finds a connection through the call's
 * ConnectionFinder, builds a codec, wraps both in a RealExchange and stores it on the call.
 * Finally it marks both bodies open and proceeds on a copied chain that carries the new exchange.
 */
package app.core;

import java.io.IOException;

public final class ConnectInterceptor implements Interceptor {
    /**
     * The class has no fields of its own, so one shared instance serves every chain.
     */
    public static final ConnectInterceptor INSTANCE = new ConnectInterceptor();

    @Override
    public HttpResponse intercept(InterceptorChain chain) throws IOException {
        CallExecutor exchange = chain.call;

        // All three checks read state guarded by the call's monitor, so they see a consistent view
        // of it.
        synchronized (exchange) {
            if (!exchange.active) {
                throw new IllegalStateException("released".toString());
            }
            // A new exchange may not start while a body from an earlier one is still open.
            if (exchange.responseBodyOpen) {
                throw new IllegalStateException("Check failed.".toString());
            }
            if (exchange.requestBodyOpen) {
                throw new IllegalStateException("Check failed.".toString());
            }
            EmptyText unit = EmptyText.INSTANCE;
        }

        ConnectionFinder connectionFinder = exchange.connectionFinder;
        Checks.checkNotNull(connectionFinder);
        HttpClient client = exchange.client;
        Checks.checkNotNullValue("client", client);

        ExchangeCodec exchangeCodec;
        try {
            // Connections for anything but GET get the more thorough health check
            boolean extensiveChecks = true ^ Checks.areEqual(chain.request.method, "GET");

            exchangeCodec = connectionFinder.findConnection(
                    chain.connectTimeout,
                    chain.readTimeout,
                    chain.writeTimeout,
                    client.pingInterval,
                    extensiveChecks).newCodec(client, chain);
        } catch (IoWrapperException e) {
            // A failure that is already wrapped is recorded by its underlying cause and rethrown
            // as is, so it is never wrapped twice.
            connectionFinder.trackFailure(e.pendingCause);
            throw e;
        } catch (IOException e) {
            // Any other I/O failure is recorded on the finder first, then rethrown wrapped in
            // IoWrapperException.
            connectionFinder.trackFailure(e);
            throw new IoWrapperException(e);
        }

        RealExchange realExchange = new RealExchange(
                exchange,
                (ExchangeFactory) exchange.eventListener,
                connectionFinder,
                exchangeCodec);

        exchange.scopedExchange = realExchange;
        exchange.currentExchange = realExchange;

        // Both bodies are flagged open under the lock, so another pass through the checks above on
        // this call fails until they are released.
        synchronized (exchange) {
            exchange.requestBodyOpen = true;
            exchange.responseBodyOpen = true;
        }

        // Cancellation is checked after the exchange is stored, so a cancel that raced with
        // connection setup still stops the call before the request goes further.
        if (exchange.canceled) {
            throw new IOException("Canceled");
        }

        // The copied chain carries the new exchange and proceeds with the same request.
        InterceptorChain connectedChain = InterceptorChain.copy(chain, 0, realExchange, null, 61);
        return connectedChain.proceed(chain.request);
    }
}
