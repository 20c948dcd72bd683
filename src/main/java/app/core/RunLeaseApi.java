package app.core;

/**
 * HTTP endpoint for renewing an instance's run lease.
 */
public interface RunLeaseApi {
    @PostRequest("app-api/vm/instances/{instanceId}/run-lease/renew")
    Call2<HttpBody> renewRunLease(
            @PathParam("instanceId") String instanceId,
            @HeaderParam("Idempotency-Key") String idempotencyKey,
            @ParameterMarker RequestBody body);
}
