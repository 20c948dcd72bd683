/*
 * Declares the order and purchase HTTP endpoints. Create and pay send an Idempotency-Key header,
 * so a retried request can carry the same key.
 */
package app.core;

import okhttp3.RequestBody;
import okhttp3.ResponseBody;
import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.DELETE;
import retrofit2.http.GET;
import retrofit2.http.Header;
import retrofit2.http.POST;
import retrofit2.http.PUT;
import retrofit2.http.Path;
import retrofit2.http.Query;

public interface ApiService {

  @PUT("app-api/trade/order/cancel")
  Call<ResponseBody> cancelOrder(@Query("id") long id);

  @DELETE("app-api/vm/purchases/{purchaseId}")
  Call<ResponseBody> deletePurchase(@Path("purchaseId") String purchaseId);

  @POST("app-api/vm/purchases")
  Call<ResponseBody> createPurchase(@Header("Idempotency-Key") String idempotencyKey, @Body RequestBody body);

  @POST("app-api/vm/purchases/{purchaseId}/pay")
  Call<ResponseBody> payPurchase(@Path("purchaseId") String purchaseId, @Header("Idempotency-Key") String idempotencyKey, @Body RequestBody body);

    @GET("app-api/promotion/article/page?pageNo=1&pageSize=100")
    Call<ResponseBody> getArticlePage();

    @GET("app-api/promotion/article/get")
    Call<ResponseBody> getArticle(@Query("id") long id);

    @GET("app-api/product/spu/page?pageNo=1&pageSize=100")
    Call<ResponseBody> getProductPage();

    @GET("app-api/product/spu/get-detail")
    Call<ResponseBody> getProductDetail(@Query("id") long id);

    @GET("app-api/vm/contact-config")
    Call<ResponseBody> getContactConfig();

    @GET("app-api/vm/legal-config")
    Call<ResponseBody> getLegalConfig();

    @GET("app-api/vm/app-update/check")
    Call<ResponseBody> checkAppUpdate(
            @Header("X-VM-App-Version") String appVersion,
            @Header("X-VM-App-Channel") String appChannel,
            @Header("X-VM-App-Package") String appPackage
    );
}
