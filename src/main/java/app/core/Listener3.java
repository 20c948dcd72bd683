package app.core;

/** An overlay request sent with a profile: the slot, its view code and the value the user typed. */
public final class Listener3 {
    public final int slot;
    public final int viewCode;
    public final int value;

    public Listener3(int slot, int viewCode, int value) {
        this.slot = slot;
        this.viewCode = viewCode;
        this.value = value;
    }
}
