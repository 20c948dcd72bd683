package app.core;

import android.content.Context;

import java.io.IOException;
import java.util.Arrays;

import okhttp3.HttpUrl;
import okhttp3.MediaType;
import okhttp3.RequestBody;
import okhttp3.ResponseBody;
import org.json.JSONException;
import org.json.JSONObject;
import retrofit2.Call;
import retrofit2.Response;
import retrofit2.http.Body;
import retrofit2.http.Header;
import retrofit2.http.POST;
import retrofit2.http.Path;

/**
 * Asks the backend for the link to an instance (a run session), which the backend grants only behind a run lease.
 * The route is hidden in the app; the path is stubs/server's, on the
 * route allow-list ApiRequester's clients share (CacheHeader.NAME_C).
 */
public final class BlobClient {

    public interface LinkApi {
        @POST("app-api/vm/instances/{instanceId}/link")
        Call<ResponseBody> requestLink(@Path("instanceId") long instanceId,
                                       @Header("Idempotency-Key") String idempotencyKey,
                                       @Body RequestBody step);
    }

    public final LinkApi service;
    public final CacheLoader.Owner credentials;

    public BlobClient(LinkApi service, CacheLoader.Owner credentials) {
        this.service = service;
        this.credentials = credentials;
    }

    public static BlobClient create(Context context) {
        HostConfig hostConfig = HostConfig.fromContext(context);
        Checker checker = new Checker(context, ((HttpUrl) hostConfig.origin).host(), (String) hostConfig.tenantId);
        Authenticator authenticator = new Authenticator((String) hostConfig.tenantId, new CollectorAdapter(checker));
        LinkApi service = new CacheBuilder(hostConfig.origin, hostConfig.spkiPins, Arrays.asList(
                CacheHeader.create(CacheHeader.NAME_C, CacheHeader.PREFIX_B, CacheHeader.SUFFIX_C)), authenticator)
                .build(LinkApi.class);
        return new BlobClient(service, new ResultWrapper(Request.fromContext(context)));
    }

    /**
     * The link to instance {@code instanceId}. A refusal in the reply's envelope (no run lease) is thrown as a
     * TokenException carrying its code.
     */
    public ParamValidator.Label requestLink(long instanceId, String step, String idempotencyKey) throws IOException {
        Response<ResponseBody> result = new CacheLoader(credentials).execute(service.requestLink(instanceId,
                idempotencyKey, RequestBody.create(step, MediaType.get("text/plain; charset=utf-8"))));
        ResponseBody body = result.body();
        if (!result.isSuccessful() || body == null) {
            if (body != null) {
                body.close();
            }
            throw new ApiRequest.HttpStatusException(result.code());
        }
        JSONObject envelope;
        try {
            envelope = TokenVerifier.parseJson(body.string());
        } finally {
            body.close();
        }
        String name = StringDecoder.decode(new byte[]{}, new byte[]{});
        try {
            int code = envelope.getInt(name);
            if (code != 0) {
                throw new TokenVerifier.TokenException(code, envelope.optString(name));
            }
            return new ParamValidator.Label(TokenVerifier.requireString(name, envelope.getJSONObject(name).get(name)));
        } catch (JSONException e) {
            throw TokenVerifier.tokenError(name);
        }
    }
}
