/*
 * Each resource is tied to a token generation. clear bumps the generation and closes the held
 * resource. setIfCurrent accepts only a matching nonzero token.
 */
package app.core;

/** Synchronizes a resource with its owning lifecycle state. */
public final class ResourceSlot {
  public long token;
  public StartableResource resource;

  public synchronized void setIfCurrent(long token, StartableResource resource) {
    if (!isCurrent(token)) {
      // A stale resource is closed rather than leaked.
      resource.close();
      return;
    }
    if (this.resource != null) {
      this.resource.close();
    }
    this.resource = resource;
    resource.start();
  }

  public synchronized boolean isCurrent(long token) {
    return token != 0L && token == this.token;
  }

  public synchronized void clear() {
    token++;
    if (resource != null) {
      resource.close();
    }
    resource = null;
  }
}
