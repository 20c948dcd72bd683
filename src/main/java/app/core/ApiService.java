/*
 * Declares the order and purchase HTTP endpoints. Create and pay send an Idempotency-Key header,
 * so a retried request can carry the same key.
 */
package app.core;

public interface ApiService {

  @PutRequest("app-api/trade/order/cancel")
  Call2<HttpBody> cancelOrder(@QueryParam("id") long id);

  @DeleteRequest("app-api/vm/purchases/{purchaseId}")
  Call2<HttpBody> deletePurchase(@PathParam("purchaseId") String purchaseId);

  @PostRequest("app-api/vm/purchases")
  Call2<HttpBody> createPurchase(@HeaderParam("Idempotency-Key") String idempotencyKey, @BodyParam PurchaseRequest body);

  @PostRequest("app-api/vm/purchases/{purchaseId}/pay")
  Call2<HttpBody> payPurchase(@PathParam("purchaseId") String purchaseId, @HeaderParam("Idempotency-Key") String idempotencyKey, @BodyParam PurchaseRequest body);

    @HttpGet("app-api/promotion/article/page?pageNo=1&pageSize=100")
    ApiCall<HttpBody> getArticlePage();

    @HttpGet("app-api/promotion/article/get")
    ApiCall<HttpBody> getArticle(@QueryParam("id") long id);

    @HttpGet("app-api/product/spu/page?pageNo=1&pageSize=100")
    ApiCall<HttpBody> getProductPage();

    @HttpGet("app-api/product/spu/get-detail")
    ApiCall<HttpBody> getProductDetail(@QueryParam("id") long id);

    @HttpGet("app-api/vm/contact-config")
    ApiCall<HttpBody> getContactConfig();

    @HttpGet("app-api/vm/legal-config")
    ApiCall<HttpBody> getLegalConfig();

    @HttpGet("app-api/vm/app-update/check")
    ApiCall<HttpBody> checkAppUpdate(
            @HeaderParam("X-VM-App-Version") String appVersion,
            @HeaderParam("X-VM-App-Channel") String appChannel,
            @HeaderParam("X-VM-App-Package") String appPackage
    );
}
