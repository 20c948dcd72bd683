package app.core;

public final class TimedRequest extends HttpBody {
  public final ContentType request;
  public final long timestamp;
  public final DataSource response;

  public TimedRequest(ContentType request, long timestamp, Buffer2 response) {
    super();
    this.request = request;
    this.timestamp = timestamp;
    this.response = response;
  }

  @Override
  public final long getTimestamp() {
    return timestamp;
  }

  @Override
  public final ContentType getRequest() {
    return request;
  }

  @Override
  public final DataSource getResponse() {
    return response;
  }
}
