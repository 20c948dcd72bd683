/*
 * Reacts to network service discovery callbacks by keeping the address matcher's service maps and
 * queue up to date. A found service of either accepted type is keyed by its normalized type and
 * name, recorded as active, queued, and then resolveNext is called. A lost service is removed from
 * the active map, the queue and the resolved map, and the callback hears of it only if it had been
 * resolved. Start or stop failures and a stopped discovery each remove the listener for that type,
 * and failures also report the error code.
 */
package app.core;

import android.net.nsd.NsdManager;
import android.net.nsd.NsdServiceInfo;

public final class ServiceDiscoveryListener implements NsdManager.DiscoveryListener {

    public final AddressMatcher manager;

    public ServiceDiscoveryListener(AddressMatcher activity) {
        this.manager = activity;
    }

    @Override
    public void onDiscoveryStarted(String serviceType) {
    }

    @Override
    public void onServiceFound(NsdServiceInfo serviceInfo) {
        AddressMatcher manager = this.manager;
        // Throws NullPointerException here if the manager is null, before any work is done.
        manager.getClass();
        if (serviceInfo != null) {
            String serviceType = AddressMatcher.normalizeName(serviceInfo.getServiceType());
            String normalizedType = AddressMatcher.normalizeName(serviceType);
            if ((AddressMatcher.primaryServiceType.equals(normalizedType) || AddressMatcher.secondaryServiceType.equals(normalizedType))
                    && serviceInfo.getServiceName() != null) {
                // The key is the normalized type, a newline and the name; onServiceLost builds the
                // same form so both sides find the same entries.
                String key = serviceType + "\n" + serviceInfo.getServiceName();
                synchronized (manager.lock) {
                    // A key that is already active or resolved, or a manager not started or
                    // already closed, ends the call without queuing anything.
                    if (!manager.started || manager.closed
                            || manager.activeRequests.containsKey(key)
                            || manager.resolvedServices.containsKey(key)) {
                        return;
                    }
                    AddressMatcher.ServiceRequest request =
                            new AddressMatcher.ServiceRequest(key, serviceType, serviceInfo);
                    manager.activeRequests.put(key, request);
                    manager.pendingRequests.add(request);
                }
                // Called after the lock is released, so resolving does not run while the lock is
                // held.
                manager.resolveNext();
            }
        }
    }

    @Override
    public void onServiceLost(NsdServiceInfo serviceInfo) {
        AddressMatcher manager = this.manager;
        manager.getClass();
        if (serviceInfo != null && serviceInfo.getServiceName() != null) {
            String key = AddressMatcher.normalizeName(serviceInfo.getServiceType()) + "\n" + serviceInfo.getServiceName();
            Endpoint lost;
            synchronized (manager.lock) {
                manager.activeRequests.remove(key);
                manager.pendingRequests.removeIf(new LostServiceMatcher(0, key));
                lost = (Endpoint) manager.resolvedServices.remove(key);
            }
            if (lost != null) {
                manager.callback.onServiceLost(lost);
            }
        }
    }

    @Override
    public void onStopDiscoveryFailed(String serviceType, int errorCode) {
        AddressMatcher manager = this.manager;
        manager.removeListener(serviceType);
        manager.reportError(StringDecoder.decode(new byte[]{}, new byte[]{}) + errorCode);
    }

    @Override
    public void onStartDiscoveryFailed(String serviceType, int errorCode) {
        AddressMatcher manager = this.manager;
        manager.removeListener(serviceType);
        manager.reportError(StringDecoder.decode(new byte[]{}, new byte[]{}) + errorCode);
    }

    @Override
    public void onDiscoveryStopped(String serviceType) {
        this.manager.removeListener(serviceType);
    }
}
