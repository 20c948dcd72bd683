/*
 * Backend stand-in (stubs/server), not part of the app: the support-ticket side of the app's backend, rebuilt
 * small (SupportTicketApi's routes): create a ticket from its subject, page through tickets (newest first), get one,
 * list its messages, post a message. Tickets and messages live in memory; a repeated Idempotency-Key with the same
 * body gets the first answer again.
 */
package app.stub.server;

import app.stub.server.StubServer.Call;
import app.stub.server.StubServer.Reply;
import app.stub.server.StubServer.Route;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;

final class TicketRoutes {
    private static final int SUBJECT_MAX = 200;
    private static final int MESSAGE_MAX = 2000;

    private TicketRoutes() {
    }

    static void register(List<Route> routes, State state) {
        routes.add(new Route("GET", "app-api/vm/support/tickets/page", call -> page(call, state)));
        routes.add(new Route("POST", "app-api/vm/support/tickets", call -> create(call, state)));
        routes.add(new Route("GET", "app-api/vm/support/tickets/{ticketId}", call -> get(call, state)));
        routes.add(new Route("GET", "app-api/vm/support/tickets/{ticketId}/messages", call -> messages(call, state)));
        routes.add(new Route("POST", "app-api/vm/support/tickets/{ticketId}/messages", call -> post(call, state)));
    }

    /** The trimmed text under {@code name} in the JSON body, 1..max characters, else a BadRequest. */
    static String text(Call call, String name, int max) {
        Object value = call.json().get(name);
        String text = value instanceof String ? ((String) value).trim() : "";
        if (text.isEmpty() || text.length() > max) {
            throw new StubServer.BadRequest("the body needs a text of 1.." + max + " characters");
        }
        return text;
    }

    private static Json.Fields row(Map<String, Object> ticket) {
        return new Json.Fields().add(Wire.ID, ticket.get("id")).add(Wire.TITLE, ticket.get("subject"))
                .add(Wire.STATUS, ticket.get("status")).add(Wire.CREATED_AT, ticket.get("createdAt"))
                .add(Wire.UPDATED_AT, ticket.get("updatedAt"));
    }

    private static Reply page(Call call, State state) {
        List<Map<String, Object>> all;
        synchronized (state) {
            all = new ArrayList<>(state.tickets.values());
        }
        Collections.reverse(all);
        List<Object> rows = new ArrayList<>();
        for (Map<String, Object> ticket : ContentRoutes.slice(all, call.query(Wire.QUERY_PAGE_NO, 1),
                call.query(Wire.QUERY_PAGE_SIZE, 10))) {
            rows.add(row(ticket));
        }
        return Reply.json(Wire.ok(Wire.page(rows, all.size())));
    }

    private static Reply create(Call call, State state) {
        String subject = text(call, Wire.TICKET_SUBJECT, SUBJECT_MAX);
        return Reply.json(state.once("ticket", call, () -> {
            Map<String, Object> ticket = state.newRecord();
            ticket.put("subject", subject);
            ticket.put("status", "open");
            synchronized (state) {
                state.tickets.put((Long) ticket.get("id"), ticket);
                state.messages.put((Long) ticket.get("id"), new ArrayList<>());
            }
            return Wire.ok(ticket.get("id"));
        }));
    }

    private static Map<String, Object> find(Call call, State state) {
        synchronized (state) {
            return state.tickets.get(call.param("ticketId"));
        }
    }

    private static Reply get(Call call, State state) {
        Map<String, Object> ticket = find(call, state);
        if (ticket == null) {
            return Reply.json(Wire.error(404, "no such ticket"));
        }
        return Reply.json(Wire.ok(row(ticket)));
    }

    private static Reply messages(Call call, State state) {
        Map<String, Object> ticket = find(call, state);
        if (ticket == null) {
            return Reply.json(Wire.error(404, "no such ticket"));
        }
        List<Object> rows = new ArrayList<>();
        synchronized (state) {
            for (Map<String, Object> message : state.messages.get((Long) ticket.get("id"))) {
                rows.add(new Json.Fields().add(Wire.ID, message.get("id")).add(Wire.CONTENT, message.get("text"))
                        .add(Wire.TYPE, message.get("from")).add(Wire.CREATED_AT, message.get("createdAt")));
            }
        }
        return Reply.json(Wire.ok(rows));
    }

    private static Reply post(Call call, State state) {
        Map<String, Object> ticket = find(call, state);
        if (ticket == null) {
            return Reply.json(Wire.error(404, "no such ticket"));
        }
        String text = text(call, Wire.MESSAGE_TEXT, MESSAGE_MAX);
        return Reply.json(state.once("message " + ticket.get("id"), call, () -> {
            Map<String, Object> message = state.newRecord();
            message.put("text", text);
            message.put("from", "user");
            synchronized (state) {
                state.messages.get((Long) ticket.get("id")).add(message);
                ticket.put("updatedAt", message.get("createdAt"));
            }
            return Wire.ok(message.get("id"));
        }));
    }
}
