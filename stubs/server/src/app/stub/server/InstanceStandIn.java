/*
 * Plain stand-in (stubs/server), not part of the app: the instance control of the app's backend, a server that
 * commands other machines, which can't be had here. It answers BlobClient's link request (the path is hidden in the
 * app; this one is the stand-in's own) from its own state: an instance not in data.json gets 404; a known one
 * is refused with 403, since a link needs a granted run lease and the licence stand-in grants none.
 */
package app.stub.server;

import app.stub.server.StubServer.Call;
import app.stub.server.StubServer.Reply;
import app.stub.server.StubServer.Route;

import java.util.List;
import java.util.Map;

final class InstanceStandIn {
    private InstanceStandIn() {
    }

    static void register(List<Route> routes, State state) {
        routes.add(new Route("POST", "app-api/vm/instances/{instanceId}/link", call -> link(call, state)));
    }

    private static Reply link(Call call, State state) {
        long id = call.param("instanceId");
        boolean known = false;
        for (Map<String, Object> instance : state.list("instances")) {
            known |= State.number(instance, "id") == id;
        }
        if (!known) {
            return Reply.json(Wire.error(404, "no such instance: " + id));
        }
        return Reply.json(Wire.error(LicenceStandIn.REFUSED, "instance " + id + " holds no run lease"));
    }
}
