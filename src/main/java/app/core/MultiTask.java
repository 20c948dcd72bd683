package app.core;

import java.io.IOException;
import java.util.regex.Pattern;

import org.json.JSONObject;

import okhttp3.Call;
import okhttp3.RequestBody;
import okhttp3.Response;
import okhttp3.ResponseBody;

public final class MultiTask implements Runnable {
    public final int mode;
    public final Object owner;
    public final long token;
    public final Object payload;
    public final Object extra;

    public MultiTask(Object owner, long token, Object payload, Object extra, int mode) {
        this.mode = mode;
        this.owner = owner;
        this.token = token;
        this.payload = payload;
        this.extra = extra;
    }

    public MultiTask(MainActivity activity, String extra, long token, Object payload, int mode) {
        this.mode = mode;
        this.owner = activity;
        this.extra = extra;
        this.token = token;
        this.payload = payload;
    }

    @Override
    public final void run() {
        switch (this.mode) {
            case 0: {
                PairingService pairingService = (PairingService) this.owner;
                long generation = this.token;
                Endpoint endpoint = (Endpoint) this.payload;
                String name = (String) this.extra;
                if (pairingService.active && !pairingService.stopping && generation == pairingService.generation) {
                    pairingService.runOnMain(generation, new DispatchTask2(pairingService, pairingService.connectionHelper.pingMatching(endpoint, name, AddressMatcher.getLocalAddresses(pairingService)), generation, 1));
                }
                return;
            }
            case 1: {
                Analytics analytics = (Analytics) this.owner;
                long generation = this.token;
                JSONObject config = (JSONObject) this.payload;
                EventStore.CallbackInfo callbackInfo = (EventStore.CallbackInfo) this.extra;
                Uploader.Result status = Uploader.Result.DEFAULT;
                long delay = 15000L;
                boolean valid = false;
                long startTime = 0L;
                long endTime = 0L;
                JSONObject result = null;
                Call exchange = null;
                try {
                    if (generation == analytics.generation.get() && config == analytics.config && analytics.canTrack()) {
                        okhttp3.Request.Builder httpRequestBuilder = new okhttp3.Request.Builder();
                        httpRequestBuilder.url(config.getString(StringDecoder.decode(new byte[0], new byte[0])));
                        httpRequestBuilder.header(StringDecoder.decode(new byte[0], new byte[0]), StringDecoder.decode(new byte[0], new byte[0]) + config.getString(StringDecoder.decode(new byte[0], new byte[0])));
                        httpRequestBuilder.header(StringDecoder.decode(new byte[0], new byte[0]), callbackInfo.value);
                        httpRequestBuilder.header(StringDecoder.decode(new byte[0], new byte[0]), StringDecoder.decode(new byte[0], new byte[0]));
                        httpRequestBuilder.tag(JSONObject.class, config);
                        String contentType = StringDecoder.decode(new byte[0], new byte[0]);
                        Pattern typePattern = MediaType.TYPE_PATTERN;
                        okhttp3.MediaType mediaType = okhttp3.MediaType.parse(contentType);
                        httpRequestBuilder.method("POST", RequestBody.create(callbackInfo.body, mediaType));
                        okhttp3.Request request = httpRequestBuilder.build();
                        synchronized (analytics.lock) {
                            if (generation == analytics.generation.get() && config == analytics.config && analytics.canTrack()) {
                                exchange = analytics.httpClient.newCall(request);
                                analytics.module = exchange;
                            }
                        }
                        if (exchange != null) {
                            startTime = analytics.serverClock.source.getAsLong();
                            Response response = exchange.execute();
                            int code;
                            try {
                                endTime = analytics.serverClock.source.getAsLong();
                                if (!response.request().url().equals(request.url())) {
                                    throw new IOException(StringDecoder.decode(new byte[0], new byte[0]));
                                }
                                ResponseBody body = response.body();
                                // Bodies larger than 64 KiB are not parsed
                                if (body != null && body.contentLength() <= 65536L) {
                                    response.body().source().request(65537L);
                                    if (response.body().source().getBuffer().size() > 65536L) {
                                        throw new IOException(StringDecoder.decode(new byte[0], new byte[0]));
                                    }
                                    JSONObject json = new JSONObject(response.body().source().readUtf8());
                                    if (response.code() == 200 && json.optInt(StringDecoder.decode(new byte[0], new byte[0]), -1) == 0) {
                                        JSONObject requestJson = new JSONObject(callbackInfo.body);
                                        valid = EventStore.isValid(requestJson, json.getJSONObject(StringDecoder.decode(new byte[0], new byte[0])));
                                    } else {
                                        result = json;
                                        status = Uploader.fromCode(response.code(), json);
                                        valid = false;
                                    }
                                } else {
                                    valid = false;
                                }
                                code = response.code();
                            } catch (Throwable th) {
                                try {
                                    response.close();
                                } catch (Throwable th2) {
                                    th.addSuppressed(th2);
                                }
                                throw th;
                            }
                            if (code == 429 || code >= 500) {
                                delay = 30000L;
                            }
                            response.close();
                        }
                    }
                } catch (Exception e) {
                    synchronized (analytics.lock) {
                        if (analytics.module == exchange) {
                            analytics.module = null;
                        }
                    }
                    analytics.scheduler.execute(new TimedCallTask(analytics, generation, config, valid, callbackInfo, status, result, startTime, endTime));
                    return;
                } catch (Throwable th) {
                    synchronized (analytics.lock) {
                        if (analytics.module == exchange) {
                            analytics.module = null;
                        }
                    }
                    boolean finalValid = valid;
                    long finalDelay = delay;
                    Uploader.Result finalStatus = status;
                    JSONObject finalResult = result;
                    long finalStartTime = startTime;
                    long finalEndTime = endTime;
                    analytics.scheduler.execute(() -> Analytics.onUploadDone(analytics, generation, config, finalValid, callbackInfo, finalDelay, finalStatus, finalResult, finalStartTime, finalEndTime));
                    throw th;
                }
                if (exchange == null) {
                    synchronized (analytics.lock) {
                        if (analytics.module == null) {
                            analytics.module = null;
                        }
                    }
                    analytics.scheduler.execute(new TimedCallTask(analytics, generation, config, false, callbackInfo, status, null, 0L, 0L));
                    return;
                }
                synchronized (analytics.lock) {
                    if (analytics.module == exchange) {
                        analytics.module = null;
                    }
                }
                boolean finalValid = valid;
                long finalDelay = delay;
                Uploader.Result finalStatus = status;
                JSONObject finalResult = result;
                long finalStartTime = startTime;
                long finalEndTime = endTime;
                analytics.scheduler.execute(() -> Analytics.onUploadDone(analytics, generation, config, finalValid, callbackInfo, finalDelay, finalStatus, finalResult, finalStartTime, finalEndTime));
                return;
            }
            case 2: {
                MainActivity mainActivity = (MainActivity) this.owner;
                mainActivity.paused = false;
                mainActivity.restartWith(StringDecoder.decode(new byte[0], new byte[0]));
                mainActivity.startSyncService(this.token, StringDecoder.decode(new byte[0], new byte[0]), (String) this.extra, StringDecoder.decode(new byte[0], new byte[0]), ((ParamValidator.Label) this.payload).value, null);
                mainActivity.transitionTo(PageState.ERROR, null);
                return;
            }
            default: {
                String tag = MainActivity.TAG;
                MainActivity mainActivity = (MainActivity) this.owner;
                if (!mainActivity.isFinishing() && !mainActivity.isDestroyed()) {
                    MainActivity.Credentials credentials = (MainActivity.Credentials) this.payload;
                    if (mainActivity.eventBus.applyIfCurrent((String) this.extra, this.token, credentials.account, credentials.key, credentials.data)) {
                        mainActivity.renderPage();
                    }
                }
                return;
            }
        }
    }
}
