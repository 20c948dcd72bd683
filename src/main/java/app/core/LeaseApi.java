package app.core;

import okhttp3.ResponseBody;
import retrofit2.Call;
import retrofit2.http.POST;

/**
 * HTTP endpoint for renewing the account lease (licence). Its path is hidden in the app; this is
 * stubs/server's.
 */
public interface LeaseApi {
    @POST("app-api/vm/lease/renew")
    Call<ResponseBody> renewLease();
}
