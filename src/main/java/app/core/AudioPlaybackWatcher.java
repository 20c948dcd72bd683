/*
 * Turns every audio playback configuration change into a dispatch of the stored token and sink to
 * the registration; the configuration list itself is not read.
 */
package app.core;

import android.media.AudioManager;
import android.media.AudioPlaybackConfiguration;

import java.util.List;

public final class AudioPlaybackWatcher extends AudioManager.AudioPlaybackCallback {
    public final EventMonitor.Registration listener;
    public final long token;
    public final EventMonitor.Sink state;

    public AudioPlaybackWatcher(EventMonitor.Registration l, long t, ChannelListener s) {
        listener = l;
        token = t;
        state = s;
    }

    @Override
    public final void onPlaybackConfigChanged(List<AudioPlaybackConfiguration> configs) {
        // The two constants go to dispatch unchanged on every callback.
        listener.dispatch(token, state, 4352, 264L);
    }
}
