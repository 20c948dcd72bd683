/*
 * Client for a support ticket API that posts JSON bodies and reads responses as text. create wires
 * the host configuration, a pinning Checker, default headers, a nonce-backed Authenticator and the
 * SupportTicketApi service together. Each request runs its call through a fresh CacheLoader and
 * readBody, which turns a non-success status into ApiJson.ResultException. On a 401 the loader is
 * committed and a clone of the call runs once more, and a second failure propagates.
 */
package app.core;

import android.content.Context;

import java.io.IOException;
import java.util.Arrays;
import java.util.List;
import java.util.Objects;
import java.util.regex.Pattern;

import okhttp3.HttpUrl;
import okhttp3.MediaType;
import okhttp3.RequestBody;
import okhttp3.ResponseBody;
import retrofit2.Call;
import retrofit2.Response;

public final class SupportTicketClient {

  @FunctionalInterface
  public interface ResponseParser<T> {
    T parse(String body) throws IOException;
  }

  public static SupportTicketClient create(Context context) {
    HostConfig hc = HostConfig.fromContext(context);
    // The checker is keyed on the origin host and tenant id and is shared by the HTTP client and
    // the nonce queue.
    Checker pinning = new Checker(context, ((HttpUrl) hc.origin).host(), (String) hc.tenantId);
    Request httpClient = Request.build(context, hc, pinning);

    // Five default headers, each built from a key and two value constants, go to CacheBuilder with
    // the origin, pins and interceptor.
    List<CacheHeader> defaults = Arrays.asList(
      CacheHeader.of(CacheHeader.authorizationKey, CacheHeader.contentTypeJson, CacheHeader.acceptJson),
      CacheHeader.of(CacheHeader.contentTypeKey, CacheHeader.contentLengthKey, CacheHeader.acceptText),
      CacheHeader.of(CacheHeader.acceptKey, CacheHeader.contentLengthKey, CacheHeader.acceptAll),
      CacheHeader.of(CacheHeader.userAgentKey, CacheHeader.contentLengthKey, CacheHeader.acceptBinary),
      CacheHeader.of(CacheHeader.refererKey, CacheHeader.contentTypeJson, CacheHeader.acceptBinary)
    );
    CollectorAdapter nonceQueue = new CollectorAdapter(pinning);
    Authenticator authInterceptor = new Authenticator((String) hc.tenantId, nonceQueue);

    SupportTicketApi service = new CacheBuilder(
        (HttpUrl) hc.origin, (List) hc.spkiPins, defaults, authInterceptor)
        .create(SupportTicketApi.class);

    ResultWrapper client = new ResultWrapper(httpClient);
    return new SupportTicketClient(service, client);
  }

  public final SupportTicketApi service;
  public final CacheLoader.Owner client;

  public SupportTicketClient(SupportTicketApi service, ResultWrapper client) {
    Objects.requireNonNull(service, StringDecoder.decode(new byte[]{},
        new byte[]{}));
    this.service = service;
    this.client = client;
  }


  /**
   * A non-positive ticketId or a key failing ApiJson.checkPattern is rejected before any request
   * is made; toJsonField gets 2000 here and 200 in fetchLong.
   */
  public final void updateItem(long ticketId, String message, String idempotencyKey) throws IOException {
    requirePositive(ticketId);
    ApiJson.checkPattern(idempotencyKey);
    RequestBody body = toRequestBody(ApiJson.toJsonField(StringDecoder.decode(new byte[]{},
        new byte[]{}), 2000, message));
    Call<ResponseBody> call = service.postMessage(ticketId, idempotencyKey, body);
    CacheLoader loader = new CacheLoader(client);
    // On 401 the call is retried once with a clone after loader.commit().
    try {
      // The reply must still parse as a long field even though the value is dropped, so a
      // malformed success body fails the call.
      ApiJson.parseLongField(readBody(loader.execute(call)));
    } catch (ApiJson.ResultException e) {
      // Any status other than 401 propagates at once.
      if (e.code != 401) throw e;
      loader.commit();
      // A Retrofit Call can be executed only once, hence the clone; a second 401 is not retried.
      ApiJson.parseLongField(readBody(loader.execute(call.clone())));
    }
  }

  /**
   * Creates a ticket from tag and returns the long parsed from the reply, with the same single 401
   * retry as updateItem.
   */
  public final long fetchLong(String tag, String idempotencyKey) throws IOException {
    ApiJson.checkPattern(idempotencyKey);
    RequestBody body = toRequestBody(ApiJson.toJsonField(StringDecoder.decode(new byte[]{},
        new byte[]{}), 200, tag));
    Call<ResponseBody> call = service.createTicket(idempotencyKey, body);
    CacheLoader loader = new CacheLoader(client);
    try {
      return ApiJson.parseLongField(readBody(loader.execute(call)));
    } catch (ApiJson.ResultException e) {
      if (e.code != 401) throw e;
      loader.commit();
      return ApiJson.parseLongField(readBody(loader.execute(call.clone())));
    }
  }

  /**
   * parser receives the body text of whichever attempt succeeded; because parse runs inside the
   * try, a ResultException with code 401 thrown by the parser also triggers the retry.
   */
  public final <T> T execute(Call<ResponseBody> call, ResponseParser<T> parser) throws IOException {
    CacheLoader loader = new CacheLoader(client);
    try {
      String body = readBody(loader.execute(call));
      return parser.parse(body);
    } catch (ApiJson.ResultException e) {
      if (e.code != 401) throw e;
      loader.commit();
      String body = readBody(loader.execute(call.clone()));
      return parser.parse(body);
    }
  }

  /**
   * Zero and negative ids both fail, e.g. 0 throws while 1 passes.
   */
  public static void requirePositive(long id) {
    if (id <= 0) {
      throw new IllegalArgumentException(StringDecoder.decode(new byte[]{},
          new byte[]{}));
    }
  }

  /**
   * Wraps the JSON text with a media type parsed from a decoded constant.
   */
  public static RequestBody toRequestBody(String json) {
    String mediaType = StringDecoder.decode(new byte[]{},
        new byte[]{});
    return RequestBody.create(json, MediaType.parse(mediaType));
  }

  public static String readBody(Response<ResponseBody> result) throws IOException {
    if (result == null) {
      throw new IOException(StringDecoder.decode(new byte[]{},
          new byte[]{}));
    }
    okhttp3.Response response = result.raw();
    // Both the error body and any body are closed before throwing, and the status code goes into
    // ResultException for the callers' 401 check.
    if (!response.isSuccessful()) {
      int code = response.code();
      if (result.errorBody() != null) {
        result.errorBody().close();
      }
      if (result.body() != null) {
        result.body().close();
      }
      throw new ApiJson.ResultException(code);
    }
    ResponseBody body = result.body();
    String text;
    // A null body on a success status is an IOException; on any read failure the body is closed, a
    // close error is attached as suppressed, and the original is rethrown.
    try {
      if (body == null) {
        throw new IOException(StringDecoder.decode(new byte[]{},
            new byte[]{}));
      }
      text = body.string();
    } catch (Throwable e) {
      if (body != null) {
        try {
          body.close();
        } catch (Throwable closeError) {
          e.addSuppressed(closeError);
        }
      }
      throw e;
    }
    body.close();
    return text;
  }
}
