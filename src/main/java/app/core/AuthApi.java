package app.core;

import okhttp3.RequestBody;
import okhttp3.ResponseBody;
import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.POST;

/**
 * The backend's sign-in routes (code request, sign-in by SMS code, sign-in by password, registration). Their paths
 * are hidden in the app; these are the ones the backend stand-in (stubs/server) serves.
 */
public interface AuthApi {
    @POST("app-api/member/auth/send-sms-code")
    Call<ResponseBody> sendSmsCode(@Body RequestBody body);

    @POST("app-api/member/auth/sms-login")
    Call<ResponseBody> smsLogin(@Body RequestBody body);

    @POST("app-api/member/auth/login")
    Call<ResponseBody> login(@Body RequestBody body);

    @POST("app-api/member/auth/register")
    Call<ResponseBody> register(@Body RequestBody body);
}
