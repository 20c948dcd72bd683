package app.core;

/**
 * HTTP endpoints for support tickets and their messages.
 */
public interface SupportTicketApi {
    @GetRequest("app-api/vm/support/tickets/page")
    Call2<HttpBody> listTickets(
            @QueryParam("pageNo") int pageNo,
            @QueryParam("pageSize") int pageSize);

    @PostRequest("app-api/vm/support/tickets")
    Call2<HttpBody> createTicket(
            @HeaderParam("Idempotency-Key") String idempotencyKey,
            @ParameterMarker RequestBody body);

    @GetRequest("app-api/vm/support/tickets/{ticketId}")
    Call2<HttpBody> getTicket(@PathParam("ticketId") long ticketId);

    @GetRequest("app-api/vm/support/tickets/{ticketId}/messages")
    Call2<HttpBody> listMessages(@PathParam("ticketId") long ticketId);

    @PostRequest("app-api/vm/support/tickets/{ticketId}/messages")
    Call2<HttpBody> postMessage(
            @PathParam("ticketId") long ticketId,
            @HeaderParam("Idempotency-Key") String idempotencyKey,
            @ParameterMarker RequestBody body);
}
