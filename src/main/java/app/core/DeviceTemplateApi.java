package app.core;

import okhttp3.ResponseBody;
import retrofit2.Call;
import retrofit2.http.GET;
import retrofit2.http.Path;
import retrofit2.http.Query;

/**
 * HTTP endpoints for the device template list and template archives. Their paths are hidden in the
 * app; these are stubs/server's.
 */
public interface DeviceTemplateApi {
    @GET("app-api/vm/device-templates")
    Call<ResponseBody> listAllTemplates();

    @GET("app-api/vm/device-templates/page")
    Call<ResponseBody> listTemplates(@Query("pageNo") int pageNo, @Query("pageSize") int pageSize);

    @GET("app-api/vm/device-templates/{versionCode}/{buildNumber}/archive")
    Call<ResponseBody> archiveTemplate(@Path("versionCode") long versionCode, @Path("buildNumber") long buildNumber);
}
