/*
 * Licence server stand-in (stubs/server), not part of the app and not a licence service: the account lease renewal
 * (LeaseApi; its path is hidden in the app, this one is the stand-in's own) and the instance run-lease renewal
 * (RunLeaseApi). It always refuses: every renewal is answered with the envelope code 403 and no lease, so the app's
 * lease checks stay in force.
 */
package app.stub.server;

import app.stub.server.StubServer.Reply;
import app.stub.server.StubServer.Route;

import java.util.List;

final class LicenceStandIn {
    static final int REFUSED = 403;

    private LicenceStandIn() {
    }

    static void register(List<Route> routes, State state) {
        routes.add(new Route("POST", "app-api/vm/lease/renew", call -> refuse("account lease")));
        routes.add(new Route("POST", "app-api/vm/instances/{instanceId}/run-lease/renew",
                call -> refuse("run lease for instance " + call.params.get("instanceId"))));
    }

    private static Reply refuse(String what) {
        return Reply.json(Wire.error(REFUSED, what + " refused: no licence is granted by this server"));
    }
}
