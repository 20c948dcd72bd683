/*
 * Declares a Retrofit service with a single POST, whose response comes back as a raw body for the
 * caller to parse.
 */
package app.core;

import okhttp3.RequestBody;
import okhttp3.ResponseBody;
import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.Header;
import retrofit2.http.POST;
import retrofit2.http.Path;

/**
 * HTTP endpoint for renewing an instance's run lease.
 */
public interface RunLeaseApi {
    /**
     * Retrofit puts the first argument into {instanceId} and sends the key as the Idempotency-Key
     * header.
     */
    @POST("app-api/vm/instances/{instanceId}/run-lease/renew")
    Call<ResponseBody> renewRunLease(
            @Path("instanceId") String instanceId,
            @Header("Idempotency-Key") String idempotencyKey,
            @Body RequestBody body);
}
