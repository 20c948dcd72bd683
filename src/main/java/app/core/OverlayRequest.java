package app.core;

/** An overlay request sent with a profile: the slot, its view code and the value the user typed. */
public final class OverlayRequest {
    public final int slot;
    public final int viewCode;
    public final int value;

    public OverlayRequest(int slot, int viewCode, int value) {
        this.slot = slot;
        this.viewCode = viewCode;
        this.value = value;
    }
}
