/*
 * Supplies JsonInfo with an object from JsonInfo.create using the values cashier and main.
 */
package app.core;

import org.json.JSONException;
import org.json.JSONObject;

public final class CashierInfo extends JsonInfo {

    @Override
    public final JSONObject buildCashierJson() throws JSONException {
        return JsonInfo.create("cashier", "main");
    }
}
