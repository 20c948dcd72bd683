/*
 * An inert Codec: it is never ready, reports an inactive output, and open ignores its arguments
 * and returns the shared empty stream.
 */
package app.core;

public final class DefaultConfig implements Codec {
	@Override
	public final boolean isReady() {
		return false;
	}

	@Override
	public final ConnState getOutput() {
		return ConnState.INACTIVE;
	}

	@Override
	public final Stream2 open(Limits limits, Listener listener) {
		return Codec.Stream2.EMPTY;
	}
}
