/*
 * ResponseBody over an in-memory okio Buffer that returns its stored media type, length and source
 * unchanged; contentLength reports the field named timestamp.
 */
package app.core;

import okhttp3.MediaType;
import okhttp3.ResponseBody;
import okio.Buffer;
import okio.BufferedSource;

public final class TimedRequest extends ResponseBody {
  public final MediaType request;
  public final long timestamp;
  public final BufferedSource response;

  public TimedRequest(MediaType request, long timestamp, Buffer response) {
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
  public final MediaType contentType() {
    return request;
  }

  @Override
  public final BufferedSource source() {
    return response;
  }
}
