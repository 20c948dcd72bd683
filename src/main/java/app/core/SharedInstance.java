package app.core;

/** The instance BufferView creates on first use. */
public final class SharedInstance {

    public static SharedInstance instance;
}
