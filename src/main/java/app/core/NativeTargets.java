package app.core;

/** The two callback targets ComposeFunction hands to the engine's request call (NativeLib.process) with each command. */
public final class NativeTargets {
    public final RequestRouter first;
    public final FrameQueue second;

    public NativeTargets(RequestRouter first, FrameQueue second) {
        this.first = first;
        this.second = second;
    }
}
