package app.core;

import android.content.Context;

import java.io.IOException;
import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import okhttp3.HttpUrl;
import okhttp3.MediaType;
import okhttp3.RequestBody;

/**
 * The account's credential source for one backend: the host settings and the per-host session
 * state. Only the members the network clients call are here.
 */
public final class Request {
    public final HostConfig hostConfig;
    public final Checker checker;

    public Request(HostConfig hostConfig, Checker checker) {
        this.hostConfig = hostConfig;
        this.checker = checker;
    }

    public static Request create(Context context, HostConfig hostConfig, Checker checker) {
        return new Request(hostConfig, checker);
    }

    public static Request build(Context context, HostConfig hostConfig, Checker checker) {
        return create(context, hostConfig, checker);
    }

    public static Request fromContext(Context context) {
        HostConfig hostConfig = HostConfig.fromContext(context);
        return create(context, hostConfig,
                new Checker(context, ((HttpUrl) hostConfig.origin).host(), (String) hostConfig.tenantId));
    }

    /**
     * Sends {@code method} to {@code url} with {@code body} (null: none) through the app's network layer (ApiClient:
     * its route list, pins, TLS 1.3 and the session's token) and returns the reply's text.
     */
    @SuppressWarnings("unchecked")
    public final String call(String method, HttpUrl url, JSONObject body) throws IOException {
        ApiClient client = new ApiClient((HttpUrl) hostConfig.origin,
                List.of(CacheHeader.of(method + ' ' + EndpointPolicy.pathAndQuery(url), CacheHeader.AuthType.PROMPT,
                        CacheHeader.PLAIN)),
                new Authenticator(hostConfig.tenantId, new CollectorAdapter(checker)),
                (List<String>) hostConfig.spkiPins);
        RequestBody content = body == null ? null
                : RequestBody.create(body.toString(), MediaType.get(StringDecoder.decode(new byte[]{}, new byte[]{})));
        okhttp3.Request request = new okhttp3.Request.Builder().url(url).method(method, content).build();
        try (okhttp3.Response reply = client.newCall(request).execute()) {
            return reply.body().string();
        }
    }

    /** The route of the instance service at {@code path} (its paths are hidden in the app). */
    public final HttpUrl route(String path) {
        return ((HttpUrl) hostConfig.origin).resolve(path);
    }

    /** The version description served at {@code url}: its text. */
    public final ConfigParser.Version fetchVersion(String url) throws IOException {
        return new ConfigParser.Version(call("GET", HttpUrl.get(url), null));
    }

    /** Whether the session holds an access token (a signed-in user). */
    public final boolean isReady() {
        return checker.accessToken != null;
    }

    /** Makes the session current before a request: takes up the stored token again. */
    public final void prepare() throws IOException {
        checker.reload();
    }

    /** Called after a 401: takes up the access token the session holds now. */
    public final void refresh() {
        checker.reload();
    }

    /**
     * Asks the instance service to start a run session for {@code target} (DeferredUploadTask, SendTask, TaskRunnable)
     * with the step, id and lease tag of {@code credentials}: the session's id and its signed token with its lifetime.
     */
    public final ApiException.Response send(String target, ApiException.Credentials credentials) throws IOException {
        try {
            JSONObject body = new JSONObject()
                    .put(StringDecoder.decode(new byte[]{}, new byte[]{}), target)
                    .put(StringDecoder.decode(new byte[]{}, new byte[]{}), credentials.step.name())
                    .put(StringDecoder.decode(new byte[]{}, new byte[]{}), credentials.id)
                    .put(StringDecoder.decode(new byte[]{}, new byte[]{}),
                            credentials.tag == null ? JSONObject.NULL : credentials.tag);
            JSONObject data = ResponseParser.extractData(
                    call("POST", route(StringDecoder.decode(new byte[]{}, new byte[]{})), body));
            return new ApiException.Response(data.getLong(StringDecoder.decode(new byte[]{}, new byte[]{})),
                    data.optString(StringDecoder.decode(new byte[]{}, new byte[]{}), null),
                    data.optString(StringDecoder.decode(new byte[]{}, new byte[]{}), null),
                    optLong(data, StringDecoder.decode(new byte[]{}, new byte[]{})),
                    optLong(data, StringDecoder.decode(new byte[]{}, new byte[]{})));
        } catch (JSONException e) {
            throw new IOException(StringDecoder.decode(new byte[]{}, new byte[]{}), e);
        }
    }

    /**
     * The account's plan catalogue (DeferredTask, TaskRunnable): its name, the purchased targets, the plans and the
     * account's events of them.
     */
    public final ConfigParser.Bundle2 getBundle() throws IOException {
        JSONObject data = ResponseParser.extractData(
                call("GET", route(StringDecoder.decode(new byte[]{}, new byte[]{})), null));
        try {
            ArrayList<ConfigParser.Target2> targets = new ArrayList<>();
            JSONArray list = data.getJSONArray(StringDecoder.decode(new byte[]{}, new byte[]{}));
            for (int i = 0; i < list.length(); i++) {
                JSONObject target = list.getJSONObject(i);
                LinkedHashSet<String> labels = new LinkedHashSet<>();
                JSONArray features = target.optJSONArray(StringDecoder.decode(new byte[]{}, new byte[]{}));
                for (int j = 0; features != null && j < features.length(); j++) {
                    labels.add(features.getString(j));
                }
                ArrayList<Link> links = new ArrayList<>();
                JSONArray addOns = target.optJSONArray(StringDecoder.decode(new byte[]{}, new byte[]{}));
                for (int j = 0; addOns != null && j < addOns.length(); j++) {
                    JSONObject link = addOns.getJSONObject(j);
                    links.add(new Link(link.getString(StringDecoder.decode(new byte[]{}, new byte[]{})),
                            link.optString(StringDecoder.decode(new byte[]{}, new byte[]{}), null)));
                }
                targets.add(new ConfigParser.Target2(
                        target.optString(StringDecoder.decode(new byte[]{}, new byte[]{}), null),
                        target.optString(StringDecoder.decode(new byte[]{}, new byte[]{}), null),
                        optLong(target, StringDecoder.decode(new byte[]{}, new byte[]{})),
                        optLong(target, StringDecoder.decode(new byte[]{}, new byte[]{})),
                        optLong(target, StringDecoder.decode(new byte[]{}, new byte[]{})),
                        labels,
                        target.getString(StringDecoder.decode(new byte[]{}, new byte[]{})),
                        target.optString(StringDecoder.decode(new byte[]{}, new byte[]{}), null),
                        target.optString(StringDecoder.decode(new byte[]{}, new byte[]{}), null),
                        links));
            }
            ArrayList<ConfigParser.Item> items = new ArrayList<>();
            list = data.getJSONArray(StringDecoder.decode(new byte[]{}, new byte[]{}));
            for (int i = 0; i < list.length(); i++) {
                JSONObject item = list.getJSONObject(i);
                items.add(new ConfigParser.Item(item.getLong(StringDecoder.decode(new byte[]{}, new byte[]{})),
                        item.optString(StringDecoder.decode(new byte[]{}, new byte[]{}), null),
                        item.optString(StringDecoder.decode(new byte[]{}, new byte[]{}), null)));
            }
            ArrayList<ConfigParser.Event> events = new ArrayList<>();
            list = data.getJSONArray(StringDecoder.decode(new byte[]{}, new byte[]{}));
            for (int i = 0; i < list.length(); i++) {
                JSONObject event = list.getJSONObject(i);
                events.add(new ConfigParser.Event(event.getLong(StringDecoder.decode(new byte[]{}, new byte[]{})),
                        optLong(event, StringDecoder.decode(new byte[]{}, new byte[]{})),
                        event.optString(StringDecoder.decode(new byte[]{}, new byte[]{}), null),
                        event.optString(StringDecoder.decode(new byte[]{}, new byte[]{}), null)));
            }
            return new ConfigParser.Bundle2(data.getString(StringDecoder.decode(new byte[]{}, new byte[]{})),
                    targets, items, events);
        } catch (JSONException e) {
            throw new IOException(StringDecoder.decode(new byte[]{}, new byte[]{}), e);
        }
    }

    /** The value of {@code name} in {@code object} as a number, null where it is missing or null. */
    public static Long optLong(JSONObject object, String name) throws JSONException {
        return object.isNull(name) ? null : object.getLong(name);
    }

    /** The account signed in on this backend (DiskCache's active key). */
    public final String accountId() throws IOException {
        return new DiskCache(checker.context).readActiveKey();
    }

    /** The backend refused the session's request. */
    public static final class ServerException extends IOException {
        public ServerException(String message) {
            super(message);
        }
    }
}
