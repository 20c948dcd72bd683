/*
 * Discovers DNS-SD services of two types through NsdManager, resolves them one at a time, and
 * reports to a ServiceCallback only those whose resolved host matches an address of this device,
 * as found or lost endpoints. startDiscovery takes a snapshot of local addresses and registers one
 * discovery listener per type. Requests waiting in pendingRequests are drained by resolveNext,
 * which hands them to a ResolveQueue shared by every matcher on the same NsdManager. Each result
 * lands in onResolved or onResolveFailed, which clears the resolving flag and calls resolveNext
 * again. Mutable state is guarded by lock, and callbacks run outside it.
 */
package app.core;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.LinkAddress;
import android.net.LinkProperties;
import android.net.Network;
import android.net.NetworkCapabilities;
import android.net.nsd.NsdManager;
import android.net.nsd.NsdServiceInfo;

import java.io.IOException;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Locale;
import java.util.Set;
import java.util.WeakHashMap;

public final class AddressMatcher implements AutoCloseable {
    public static final String primaryServiceType = StringDecoder.decode(new byte[]{},
            new byte[]{});
    public static final String secondaryServiceType = StringDecoder.decode(new byte[]{},
            new byte[]{});

    // One resolve queue per NsdManager, shared by every matcher that uses it
    public static final WeakHashMap resolverCache = new WeakHashMap();

    public final NsdManager nsdManager;
    public final ConnectivityManager connectivityManager;
    public final ServiceCallback callback;
    public final ResolveQueue resolveQueue;
    public final Object lock = new Object();
    /**
     * FIFO of requests waiting to be resolved; resolveNext takes from the head.
     */
    public final ArrayDeque<ServiceRequest> pendingRequests = new ArrayDeque<>();
    /**
     * Key to the live request for that key; results are acted on only when removal returns the
     * very same instance, so superseded or cleared requests are ignored.
     */
    public final HashMap activeRequests = new HashMap();
    /**
     * Key to the last endpoint reported as found, used to detect changes and to report losses on
     * close.
     */
    public final HashMap resolvedServices = new HashMap();
    public final HashMap listeners = new HashMap();

    /**
     * Set once by startDiscovery; a resolved host is reported only if its bytes equal one of
     * these.
     */
    public Set<InetAddress> localAddresses = Collections.emptySet();
    /**
     * True while this matcher has a request handed to the shared queue, so at most one of its
     * requests is in flight.
     */
    public boolean resolving;
    public boolean started;
    /**
     * Terminal: once set, startDiscovery returns early, so a closed matcher cannot be restarted.
     */
    public boolean closed;

    public interface ServiceCallback {
        void onServiceFound(Endpoint endpoint);
        void onServiceLost(Endpoint endpoint);
        void onError(String message);
    }

    /**
     * Throws NullPointerException for a null context and IllegalStateException if the NSD service
     * is unavailable; connectivityManager may still be null, which collectLocalAddresses
     * tolerates.
     */
    public AddressMatcher(Context context, ServiceCallback callback) {
        if (context == null) {
            throw new NullPointerException(StringDecoder.decode(new byte[]{},
                    new byte[]{}));
        }
        Context applicationContext = context.getApplicationContext();
        if (applicationContext != null) {
            context = applicationContext;
        }
        nsdManager = (NsdManager) context.getSystemService(StringDecoder.decode(new byte[]{},
                new byte[]{}));
        connectivityManager = (ConnectivityManager) context.getSystemService(StringDecoder.decode(new byte[]{},
                new byte[]{}));
        this.callback = callback;
        if (nsdManager == null) {
            throw new IllegalStateException(StringDecoder.decode(new byte[]{},
                    new byte[]{}));
        }
        // Lookup and insert happen under the cache's monitor so matchers built concurrently for
        // one NsdManager share one queue; the weak key lets the entry go once that manager is
        // unreachable.
        synchronized (resolverCache) {
            ResolveQueue queue = (ResolveQueue) resolverCache.get(nsdManager);
            if (queue == null) {
                queue = new ResolveQueue();
                resolverCache.put(nsdManager, queue);
            }
            resolveQueue = queue;
        }
    }

    /**
     * Compares raw address bytes, so a 4-byte IPv4 address never equals a 16-byte IPv6 one; null
     * inputs give false and null candidates are skipped.
     */
    public static boolean containsAddress(InetAddress address, Collection<InetAddress> addresses) {
        if (address == null || addresses == null) {
            return false;
        }
        byte[] addressBytes = address.getAddress();
        Iterator iterator = addresses.iterator();
        while (iterator.hasNext()) {
            InetAddress candidate = (InetAddress) iterator.next();
            if (candidate != null && Arrays.equals(addressBytes, candidate.getAddress())) {
                return true;
            }
        }
        return false;
    }

    public static void onResolved(AddressMatcher matcher, ServiceRequest currentRequest, NsdServiceInfo resolvedServiceInfo) {
        boolean isActiveResolvedRequest;
        Endpoint lostService;
        Endpoint foundService;
        synchronized (matcher.lock) {
            // Counts only if discovery is running and the removed entry is this exact request;
            // resolving is cleared either way so the next request can start.
            isActiveResolvedRequest = matcher.started && matcher.activeRequests.remove(currentRequest.key) == currentRequest;
            matcher.resolving = false;
            // Accepts a result only with a non-empty name, a host, a positive port and a host
            // among localAddresses; anything else is dropped without a callback.
            if (isActiveResolvedRequest && resolvedServiceInfo != null && resolvedServiceInfo.getServiceName() != null && !resolvedServiceInfo.getServiceName().isEmpty() && resolvedServiceInfo.getHost() != null && resolvedServiceInfo.getPort() > 0 && containsAddress(resolvedServiceInfo.getHost(), matcher.localAddresses)) {
                Endpoint resolvedService = new Endpoint(
                        resolvedServiceInfo.getServiceName(),
                        resolvedServiceInfo.getHost(),
                        resolvedServiceInfo.getPort(),
                        secondaryServiceType.equals(normalizeName(currentRequest.serviceType)));
                Endpoint previousService = (Endpoint) matcher.resolvedServices.put(currentRequest.key, resolvedService);
                // An identical re-resolve reports nothing; a first resolve (previous null) reports
                // only found; a changed one, for example a new port, reports the old endpoint lost
                // and then the new one found.
                if (resolvedService.equals(previousService)) {
                    lostService = null;
                    foundService = null;
                } else {
                    lostService = previousService;
                    foundService = resolvedService;
                }
            } else {
                lostService = null;
                foundService = null;
            }
        }
        // Callbacks run after the lock is released, so callback code never runs while holding this
        // matcher's lock.
        if (lostService != null) {
            matcher.callback.onServiceLost(lostService);
        }
        if (foundService != null) {
            matcher.callback.onServiceFound(foundService);
        }
        // Called whether or not the result was accepted, so the pending queue keeps draining.
        matcher.resolveNext();
    }

    /**
     * Null becomes an empty string; otherwise trims, lowercases with Locale.US so the result does
     * not depend on the device locale, and appends a fixed suffix unless already present, so both
     * forms map to one key.
     */
    public static String normalizeName(String rawName) {
        if (rawName == null) {
            return "";
        }
        String normalizedName = rawName.trim().toLowerCase(Locale.US);
        return normalizedName.endsWith(StringDecoder.decode(new byte[]{},
                new byte[]{})) ? normalizedName : normalizedName.concat(StringDecoder.decode(new byte[]{},
                new byte[]{}));
    }

    /**
     * Unions every address of every network interface with the link addresses of the active
     * network when it is Wi-Fi; failures in either part are swallowed, so the result may be
     * partial or empty but is never null.
     */
    public static HashSet collectLocalAddresses(ConnectivityManager manager) {
        HashSet addresses = new HashSet();
        try {
            Enumeration<NetworkInterface> networkInterfaces = NetworkInterface.getNetworkInterfaces();
            if (networkInterfaces != null) {
                while (networkInterfaces.hasMoreElements()) {
                    Enumeration<InetAddress> inetAddresses = networkInterfaces.nextElement().getInetAddresses();
                    while (inetAddresses.hasMoreElements()) {
                        addresses.add(inetAddresses.nextElement());
                    }
                }
            }
        } catch (IOException e) {
        }
        if (manager != null) {
            try {
                Network activeNetwork = manager.getActiveNetwork();
                NetworkCapabilities capabilities;
                if (activeNetwork == null) {
                    capabilities = null;
                } else {
                    capabilities = manager.getNetworkCapabilities(activeNetwork);
                }
                if (capabilities != null && capabilities.hasTransport(NetworkCapabilities.TRANSPORT_WIFI)) {
                    LinkProperties linkProperties = manager.getLinkProperties(activeNetwork);
                    if (linkProperties != null) {
                        for (LinkAddress linkAddress : linkProperties.getLinkAddresses()) {
                            if (linkAddress.getAddress() != null) {
                                addresses.add(linkAddress.getAddress());
                            }
                        }
                    }
                }
            } catch (RuntimeException e) {
            }
        }
        return addresses;
    }

    /**
     * A null context yields an empty list; otherwise resolves the connectivity service from the
     * application context where available.
     */
    public static Collection<InetAddress> getLocalAddresses(Context context) {
        if (context == null) {
            return Collections.emptyList();
        }
        Context applicationContext = context.getApplicationContext();
        if (applicationContext != null) {
            context = applicationContext;
        }
        return collectLocalAddresses((ConnectivityManager) context.getSystemService(StringDecoder.decode(new byte[]{},
                new byte[]{})));
    }

    /**
     * Reports the error only for a request that was still live; resolving is cleared and the next
     * request started in every case.
     */
    public final void onResolveFailed(ServiceRequest failedRequest, String errorMessage) {
        boolean isActiveResolvedRequest;
        synchronized (this.lock) {
            isActiveResolvedRequest = this.started && this.activeRequests.remove(failedRequest.key) == failedRequest;
            this.resolving = false;
        }
        if (isActiveResolvedRequest) {
            reportError(errorMessage);
        }
        resolveNext();
    }

    @Override // java.lang.AutoCloseable
    public final void close() {
        ArrayList discoveryListeners;
        ArrayList serviceEndpoints;
        synchronized (this.lock) {
            if (this.closed) {
                return;
            }
            this.closed = true;
            this.started = false;
            discoveryListeners = new ArrayList(this.listeners.values());
            this.listeners.clear();
            this.pendingRequests.clear();
            this.activeRequests.clear();
            serviceEndpoints = new ArrayList(this.resolvedServices.values());
            this.resolvedServices.clear();
        }
        ResolveQueue resolveQueue = this.resolveQueue;
        synchronized (resolveQueue) {
            resolveQueue.queue.removeIf(new TargetPredicate(1, this));
        }
        Iterator it = discoveryListeners.iterator();
        while (it.hasNext()) {
            try {
                this.nsdManager.stopServiceDiscovery((NsdManager.DiscoveryListener) it.next());
            } catch (IllegalArgumentException e) {
            }
        }
        Iterator it2 = serviceEndpoints.iterator();
        while (it2.hasNext()) {
            this.callback.onServiceLost((Endpoint) it2.next());
        }
    }

    /**
     * Removes the entry under the normalized form of the given type.
     */
    public final void removeListener(String serviceType) {
        synchronized (this.lock) {
            this.listeners.remove(normalizeName(serviceType));
        }
    }

    /**
     * Errors are dropped before start and after close; the check is made under the lock but the
     * callback runs outside it.
     */
    public final void reportError(String rawMessage) {
        synchronized (this.lock) {
            if (!this.started || this.closed) {
                return;
            }
        }
        this.callback.onError(rawMessage);
    }

    /**
     * Pairs a request with its owning matcher so the shared queue can route the work back;
     * identity of this object marks the queue's current work.
     */
    public static final class ResolveRequest {
        public final ServiceRequest request;
        public final AddressMatcher owner;

        public ResolveRequest(AddressMatcher owner, ServiceRequest request) {
            this.owner = owner;
            this.request = request;
        }
    }

    /**
     * The key names a service across discovery and resolution; the instance itself is what
     * activeRequests compares.
     */
    public static final class ServiceRequest {
        public final String key;
        public final String serviceType;
        public final NsdServiceInfo serviceInfo;

        public ServiceRequest(String key, String serviceType, NsdServiceInfo serviceInfo) {
            this.key = key;
            this.serviceType = serviceType;
            this.serviceInfo = serviceInfo;
        }
    }

    // Runs one resolveService call at a time for all matchers sharing an NsdManager
    public static final class ResolveQueue {
        public final ArrayDeque<ResolveRequest> queue = new ArrayDeque<>();
        /**
         * Non-null while a resolve for some matcher is outstanding; this is what limits the queue
         * to one resolveService call at a time.
         */
        public ResolveRequest current;

        /**
         * Ignores a request that is not current, so a late or repeated finish cannot clear another
         * request's slot or start a second resolve.
         */
        public final void onResolveFinished(ResolveRequest finishedResolveRequest) {
            synchronized (this) {
                if (this.current != finishedResolveRequest) {
                    return;
                }
                this.current = null;
            }
            processNext();
        }

        /**
         * Takes the head under the queue's monitor and releases it before taking the owner's lock,
         * so the two monitors are never held together. If the request is still live,
         * resolveService is called and current stays set until onResolveFinished receives this
         * request. If that call throws, the request is failed; if the request is stale, the
         * owner's resolving flag is cleared and it moves on. The finally block frees current and
         * starts the next; a resolveNext from inside the try only enqueues, because current is
         * still set.
         */
        public final void processNext() {
            ResolveRequest nextResolveRequest;
            boolean shouldResolveNow = true;
            synchronized (this) {
                if (this.current != null || queue.isEmpty()) {
                    return;
                }
                nextResolveRequest = queue.removeFirst();
                this.current = nextResolveRequest;
            }
            AddressMatcher matcher = nextResolveRequest.owner;
            String targetServiceType = primaryServiceType;
            ServiceRequest currentRequest = nextResolveRequest.request;
            synchronized (matcher.lock) {
                if (matcher.started && !matcher.closed && matcher.activeRequests.get(currentRequest.key) == currentRequest) {
                    try {
                        matcher.nsdManager.resolveService(currentRequest.serviceInfo, new ResolveCallbacks(matcher, currentRequest, nextResolveRequest));
                        return;
                    } catch (RuntimeException resolveServiceException) {
                    }
                } else {
                    shouldResolveNow = false;
                    matcher.resolving = false;
                }
            }
            try {
                if (shouldResolveNow) {
                    matcher.onResolveFailed(currentRequest, StringDecoder.decode(new byte[]{},
                            new byte[]{}));
                } else {
                    matcher.resolveNext();
                }
            } finally {
                matcher.resolveQueue.onResolveFinished(nextResolveRequest);
            }
        }
    }

    /**
     * Acts only on the first call of an open matcher. Each type's listener is stored before
     * discoverServices so close can stop it; the started and closed check repeats per type, so a
     * close between types stops further registration. A failed registration drops the listener and
     * reports an error.
     */
    public final void startDiscovery() {
        ArrayList serviceTypes;
        synchronized (this.lock) {
            if (this.closed || this.started) {
                return;
            }
            this.started = true;
            this.localAddresses = collectLocalAddresses(this.connectivityManager);
            serviceTypes = new ArrayList();
            serviceTypes.add(primaryServiceType);
            serviceTypes.add(secondaryServiceType);
        }
        Iterator it = serviceTypes.iterator();
        while (it.hasNext()) {
            String serviceType = (String) it.next();
            ServiceDiscoveryListener discoveryListener = new ServiceDiscoveryListener(this);
            boolean registered;
            synchronized (this.lock) {
                if (this.started && !this.closed) {
                    this.listeners.put(serviceType, discoveryListener);
                    registered = true;
                } else {
                    registered = false;
                }
            }
            if (registered) {
                try {
                    this.nsdManager.discoverServices(serviceType, NsdManager.PROTOCOL_DNS_SD, discoveryListener);
                } catch (RuntimeException discoverServicesException) {
                    removeListener(serviceType);
                    reportError(StringDecoder.decode(new byte[]{},
                            new byte[]{}));
                }
            }
        }
    }

    /**
     * Moves one pending request, FIFO, into the shared queue while none of this matcher's is in
     * flight, then asks the queue to run.
     */
    public final void resolveNext() {
        ServiceRequest serviceRequest;
        synchronized (this.lock) {
            if (!this.started || this.closed || this.resolving || this.pendingRequests.isEmpty()) {
                return;
            }
            serviceRequest = this.pendingRequests.removeFirst();
            this.resolving = true;
        }
        ResolveQueue resolveQueue = this.resolveQueue;
        ResolveRequest resolveRequest = new ResolveRequest(this, serviceRequest);
        synchronized (resolveQueue) {
            resolveQueue.queue.add(resolveRequest);
        }
        resolveQueue.processNext();
    }
}
