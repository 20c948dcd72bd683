package app.core;

import android.net.nsd.NsdManager;
import android.net.nsd.NsdServiceInfo;

// Resolve listener for one queued service: hands the answer to its matcher, then frees the shared resolve queue.
public final class ResolveCallbacks implements NsdManager.ResolveListener {
    public final AddressMatcher matcher;
    public final AddressMatcher.ServiceRequest request;
    public final AddressMatcher.ResolveRequest resolveRequest;

    public ResolveCallbacks(AddressMatcher matcher, AddressMatcher.ServiceRequest request, AddressMatcher.ResolveRequest resolveRequest) {
        this.matcher = matcher;
        this.request = request;
        this.resolveRequest = resolveRequest;
    }

    @Override
    public void onResolveFailed(NsdServiceInfo serviceInfo, int errorCode) {
        try {
            matcher.onResolveFailed(request, StringDecoder.decode(new byte[]{}, new byte[]{}) + errorCode);
        } finally {
            matcher.resolveQueue.onResolveFinished(resolveRequest);
        }
    }

    @Override
    public void onServiceResolved(NsdServiceInfo serviceInfo) {
        try {
            AddressMatcher.onResolved(matcher, request, serviceInfo);
        } finally {
            matcher.resolveQueue.onResolveFinished(resolveRequest);
        }
    }
}
