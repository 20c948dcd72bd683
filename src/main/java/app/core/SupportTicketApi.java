/*
 * Declares a Retrofit service for paging through tickets, creating one, reading one, listing its
 * messages and posting a message. Every method returns a Call that does nothing until it is
 * executed or enqueued, and each gives back a raw ResponseBody.
 */
package app.core;

import okhttp3.RequestBody;
import okhttp3.ResponseBody;
import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.GET;
import retrofit2.http.Header;
import retrofit2.http.POST;
import retrofit2.http.Path;
import retrofit2.http.Query;

/**
 * HTTP endpoints for support tickets and their messages.
 */
public interface SupportTicketApi {
    /**
     * The page number and page size go out as query parameters.
     */
    @GET("app-api/vm/support/tickets/page")
    Call<ResponseBody> listTickets(
            @Query("pageNo") int pageNo,
            @Query("pageSize") int pageSize);

    /**
     * Both POSTs take an Idempotency-Key header; the GETs do not.
     */
    @POST("app-api/vm/support/tickets")
    Call<ResponseBody> createTicket(
            @Header("Idempotency-Key") String idempotencyKey,
            @Body RequestBody body);

    @GET("app-api/vm/support/tickets/{ticketId}")
    Call<ResponseBody> getTicket(@Path("ticketId") long ticketId);

    @GET("app-api/vm/support/tickets/{ticketId}/messages")
    Call<ResponseBody> listMessages(@Path("ticketId") long ticketId);

    @POST("app-api/vm/support/tickets/{ticketId}/messages")
    Call<ResponseBody> postMessage(
            @Path("ticketId") long ticketId,
            @Header("Idempotency-Key") String idempotencyKey,
            @Body RequestBody body);
}
