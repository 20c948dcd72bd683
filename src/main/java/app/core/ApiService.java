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

}
