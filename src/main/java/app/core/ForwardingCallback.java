package app.core;

/** The sink a CallbackSubscription forwards device-profile events to. */
public interface ForwardingCallback extends EventMonitor.Sink {
}
