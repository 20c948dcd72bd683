package app.core;

import java.io.IOException;

/**
 * Runnable for session-bound side effects.
 */
public final class DeferredUploadTask implements Runnable { public final int kind;
    public final MainActivity service;
    public final Object argument;
    public final Object callback;
    public final long token;
    public final long count;
    public final String label;
    public final String tag;

    public DeferredUploadTask(MainActivity service, CacheResult.Info deferredUpload, long requestToken, long episodeId, String filename, String checksum, String displayTitle) { this.kind = 1; this.service = service; this.argument = deferredUpload; this.token = requestToken; this.count = episodeId; this.label = filename; this.tag = checksum; this.callback = displayTitle; }

    public DeferredUploadTask(MainActivity service, long requestToken, MainActivity.PendingRequest statusListener, Request apiCall, String apiMethod, long expectedInfoHash, String normalizedInfoHash) { this.kind = 0; this.service = service; this.token = requestToken; this.argument = statusListener; this.callback = apiCall; this.label = apiMethod; this.count = expectedInfoHash; this.tag = normalizedInfoHash; }

    @Override
    public void run() {
        if (kind != 0) {
            MainActivity service = this.service;
            CacheResult.Info deferredUpload = (CacheResult.Info) argument;
            if (service.saveDownloaded(deferredUpload, token, count, label, tag, (String) callback)) {
                service.postToUi(token, new TaskRunnable5(service, 3));
            }
            return;
        }
        MainActivity service = this.service;
        long requestToken = token;
        MainActivity.PendingRequest statusListener = (MainActivity.PendingRequest) argument;
        Request apiCall = (Request) callback;
        String apiMethod = label;
        long expectedInfoHash = count;
        String normalizedInfoHash = tag;
        if (!service.isCurrent(requestToken, statusListener)) { return; }
        long successRequestId = 0L;
        try {
            ApiRequester apiClient = ApiRequester.create(service);
            ApiException.Response response;
            synchronized (PendingRegistry.pendingLock) {
                if (!service.isCurrent(requestToken, statusListener)) { return; }
                Validators.LeaseResult creds = apiClient.fetchWithRetry();
                if (creds.message == null || creds.message.isEmpty()) {
                    throw new IOException(StringDecoder.decode(new byte[]{83, -39, -65, 95, 19, 0, -85, 44, -1, -8, 87,
                            -23, 90, -48, 84, 95, -59, -69, 107, -86, 12, -44, -93, -120, 21, 51, 62, 120, -126, 16,
                            -121, -98, 25}, new byte[]{}));
                }
                if (!service.isCurrent(requestToken, statusListener)) { return; }
                String triggerId = creds.message;
                ApiException.RequestInfo mediaInfo = ApiException.RequestInfo.MEDIA;
                String trimmed = triggerId.trim();
                // A blank message is sent as no tag at all
                String releaseTag = trimmed.isEmpty() ? null : trimmed;
                response = apiCall.send(apiMethod, new ApiException.Credentials(mediaInfo, expectedInfoHash, releaseTag));
            }
            if (!service.isCurrent(requestToken, statusListener)) { return; }
            BlobClient blobClient = BlobClient.create(service);
            if (!service.isCurrent(requestToken, statusListener)) { return; }
            blobClient.requestLink(response.id, StringDecoder.decode(new byte[]{}, new byte[]{}),
                    StringDecoder.decode(new byte[]{}, new byte[]{}) + response.id);
            successRequestId = response.id;
            if (response.token == null || response.secret == null || response.issuedAt == null
                    || response.expiresAt == null) {
                throw new IOException(StringDecoder.decode(new byte[]{}, new byte[]{}));
            }
            TokenVerifier.Claims tokenData = TokenVerifier.buildClaims(
                    response.issuedAt, response.expiresAt,response.token, response.secret);
            if (!service.isCurrent(requestToken, statusListener)) { return; }
            ResourceLoader.create(service).load(expectedInfoHash, normalizedInfoHash);
            if (!service.isCurrent(requestToken, statusListener)) { return; }
            service.postToUi(requestToken,
                    new DispatchRunnable(service, statusListener,normalizedInfoHash, tokenData, response, requestToken, 1));
        } catch (Exception e) {
            if (successRequestId > 0)
                service.logEvent(requestToken, successRequestId,
                        StringDecoder.decode(new byte[]{}, new byte[]{}),
                        MainActivity.errorCategory);
            service.postToUi(requestToken,
                    new TaskRunnable2(service, statusListener,e,normalizedInfoHash, 1));
        }
    }
}
