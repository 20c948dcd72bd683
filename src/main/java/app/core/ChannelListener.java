package app.core;

/** The sink audio playback changes are dispatched to (AudioPlaybackWatcher). */
public interface ChannelListener extends EventMonitor.Sink {
}
