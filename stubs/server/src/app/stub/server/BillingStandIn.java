/*
 * Billing stand-in (stubs/server), not part of the app and not a payment service: the purchase and order routes of
 * the app's backend (ApiService: create, pay, delete a purchase; cancel an order). No money moves here, so every
 * purchase stays unpaid: create records an unpaid purchase of the amount asked, pay answers the purchase still
 * unpaid (no payment channel behind this server), cancel marks it cancelled, delete closes and drops it.
 * Purchases live in memory; a repeated Idempotency-Key with the same body gets the first answer again.
 */
package app.stub.server;

import app.stub.server.StubServer.Call;
import app.stub.server.StubServer.Reply;
import app.stub.server.StubServer.Route;

import java.util.List;
import java.util.Map;

final class BillingStandIn {
    static final String UNPAID = "unpaid";

    private BillingStandIn() {
    }

    static void register(List<Route> routes, State state) {
        routes.add(new Route("POST", "app-api/vm/purchases", call -> create(call, state)));
        routes.add(new Route("POST", "app-api/vm/purchases/{purchaseId}/pay", call -> pay(call, state)));
        routes.add(new Route("DELETE", "app-api/vm/purchases/{purchaseId}", call -> delete(call, state)));
        routes.add(new Route("PUT", "app-api/trade/order/cancel", call -> cancel(call, state)));
    }

    private static Json.Fields row(Map<String, Object> purchase) {
        return new Json.Fields().add(Wire.ID, purchase.get("id")).add(Wire.AMOUNT, purchase.get("amount"))
                .add(Wire.STATUS, purchase.get("status")).add(Wire.CREATED_AT, purchase.get("createdAt"))
                .add(Wire.UPDATED_AT, purchase.get("updatedAt"));
    }

    private static Reply create(Call call, State state) {
        Object amount = call.json().get(Wire.AMOUNT);
        if (!(amount instanceof Long) || (Long) amount <= 0 || (Long) amount > 1_000_000_000L) {
            throw new StubServer.BadRequest("the amount must be a whole number of 1..1000000000");
        }
        return Reply.json(state.once("purchase", call, () -> {
            Map<String, Object> purchase = state.newRecord();
            purchase.put("amount", amount);
            purchase.put("status", UNPAID);
            synchronized (state) {
                state.purchases.put((Long) purchase.get("id"), purchase);
            }
            return Wire.ok(row(purchase));
        }));
    }

    private static Map<String, Object> find(State state, long id) {
        synchronized (state) {
            return state.purchases.get(id);
        }
    }

    private static Reply pay(Call call, State state) {
        Map<String, Object> purchase = find(state, call.param("purchaseId"));
        if (purchase == null) {
            return Reply.json(Wire.error(404, "no such purchase"));
        }
        call.json();
        return Reply.json(state.once("pay " + purchase.get("id"), call, () -> Wire.ok(row(purchase))));
    }

    private static Reply delete(Call call, State state) {
        Map<String, Object> purchase;
        synchronized (state) {
            purchase = state.purchases.remove(call.param("purchaseId"));
            if (purchase != null) {
                purchase.put("status", "closed");
                purchase.put("updatedAt", System.currentTimeMillis());
            }
        }
        if (purchase == null) {
            return Reply.json(Wire.error(404, "no such purchase"));
        }
        return Reply.json(Wire.ok(row(purchase)));
    }

    private static Reply cancel(Call call, State state) {
        long id = call.id(call.query.get(Wire.QUERY_ID), Wire.QUERY_ID);
        synchronized (state) {
            Map<String, Object> purchase = state.purchases.get(id);
            if (purchase == null) {
                return Reply.json(Wire.error(404, "no such order"));
            }
            purchase.put("status", "cancelled");
            purchase.put("updatedAt", System.currentTimeMillis());
        }
        return Reply.json(Wire.ok(true));
    }
}
