package app.core;

public final class TimedRequest extends okhttp3.ResponseBody {
  public final okhttp3.MediaType request;
  public final long timestamp;
  public final okio.BufferedSource response;

  public TimedRequest(okhttp3.MediaType request, long timestamp, okio.Buffer response) {
    super();
    this.request = request;
    this.timestamp = timestamp;
    this.response = response;
  }

  @Override
  public final long contentLength() {
    return timestamp;
  }

  @Override
  public final okhttp3.MediaType contentType() {
    return request;
  }

  @Override
  public final okio.BufferedSource source() {
    return response;
  }
}
