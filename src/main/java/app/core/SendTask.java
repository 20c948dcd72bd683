/*
 * Background send of a request to a target with credentials, followed by a BlobClient link request
 * for the returned id. The store's isCurrent check runs before sending, after the response arrives
 * and after the blob client is made. A request superseded at any of those points returns without
 * posting to the UI. On success a SuccessTask gets requestInfo, the response and the callback,
 * while any exception instead posts an ErrorReportTask with the error handler, requestInfo, the
 * exception and tag.
 */
package app.core;

public final class SendTask implements Runnable {
    public final MainActivity store;
    public final long requestId;
    public final MainActivity.PendingRequest listener;
    public final Request session;
    public final String target;
    public final ApiException.Credentials credentials;
    public final ApiException.RequestInfo requestInfo;
    public final MainActivity.Callback2 callback;
    public final ErrorHandler errorCallback;
    public final String tag;

    public SendTask(MainActivity store, long requestId, Request session, String target,
             ApiException.Credentials credentials, ApiException.RequestInfo requestInfo,
             MainActivity.Callback2 callback, ErrorHandler errorCallback, String tag) {
        this.store = store;
        this.requestId = requestId;
        // The only constructor leaves listener null, so every isCurrent call here passes null for
        // it.
        this.listener = null;
        this.session = session;
        this.target = target;
        this.credentials = credentials;
        this.requestInfo = requestInfo;
        this.callback = callback;
        this.errorCallback = errorCallback;
        this.tag = tag;
    }

    @Override
    public void run() {
        Request session = this.session;
        String target = this.target;
        ApiException.Credentials credentials = this.credentials;
        ApiException.RequestInfo requestInfo = this.requestInfo;
        MainActivity.Callback2 callback = this.callback;
        MainActivity store = this.store;
        long requestId = this.requestId;
        MainActivity.PendingRequest listener = this.listener;
        if (!store.isCurrent(requestId, listener)) return;
        try {
            ApiException.Response response = session.send(target, credentials);
            long id = response.id;
            if (!store.isCurrent(requestId, listener)) return;
            BlobClient blobs = BlobClient.create(store);
            if (!store.isCurrent(requestId, listener)) return;
            // The link is described by describeStatus(requestInfo) and keyed by a decoded prefix
            // plus the response id.
            blobs.requestLink(id, MainActivity.describeStatus(requestInfo),
                    StringDecoder.decode(
                            new byte[]{},
                            new byte[]{}) + id);
            store.postToUi(requestId, new SuccessTask(store, requestInfo, response, callback));
        } catch (Exception e) {
            store.postToUi(requestId, new ErrorReportTask(store, errorCallback, requestInfo, e, tag));
        }
    }
}
