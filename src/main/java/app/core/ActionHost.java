package app.core;

/**
 * The button pads' receiver (ActionClickListener6 hands a button's value, ActionClickListener7 a button's command).
 * The values and commands were hidden strings whose data is not in the app: they stay empty here.
 */
public final class ActionHost {
    public static final String BUTTON0_VALUE = StringDecoder.decode(new byte[]{}, new byte[]{});
    public static final String BUTTON2_VALUE = StringDecoder.decode(new byte[]{}, new byte[]{});
    public static final String BUTTON3_VALUE = StringDecoder.decode(new byte[]{}, new byte[]{});
    public static final String BUTTON4_VALUE = StringDecoder.decode(new byte[]{}, new byte[]{});
    public static final String BUTTON5_VALUE = StringDecoder.decode(new byte[]{}, new byte[]{});
    public static final String BUTTON7_VALUE = StringDecoder.decode(new byte[]{}, new byte[]{});
    public static final String BUTTON8_VALUE = StringDecoder.decode(new byte[]{}, new byte[]{});
    public static final String BUTTON9_VALUE = StringDecoder.decode(new byte[]{}, new byte[]{});
    public static final String BUTTON10_VALUE = StringDecoder.decode(new byte[]{}, new byte[]{});
    public static final String BUTTON11_VALUE = StringDecoder.decode(new byte[]{}, new byte[]{});
    public static final String BUTTON12_VALUE = StringDecoder.decode(new byte[]{}, new byte[]{});
    public static final String BUTTON13_VALUE = StringDecoder.decode(new byte[]{}, new byte[]{});
    public static final String CMD_BUTTON_0 = StringDecoder.decode(new byte[]{}, new byte[]{});
    public static final String CMD_BUTTON_1 = StringDecoder.decode(new byte[]{}, new byte[]{});
    public static final String CMD_BUTTON_3 = StringDecoder.decode(new byte[]{}, new byte[]{});
    public static final String CMD_BUTTON_5 = StringDecoder.decode(new byte[]{}, new byte[]{});
    public static final String CMD_BUTTON_6 = StringDecoder.decode(new byte[]{}, new byte[]{});
    public static final String CMD_BUTTON_7 = StringDecoder.decode(new byte[]{}, new byte[]{});
    public static final String CMD_BUTTON_8 = StringDecoder.decode(new byte[]{}, new byte[]{});
    public static final String CMD_BUTTON_9 = StringDecoder.decode(new byte[]{}, new byte[]{});
    public static final String CMD_BUTTON_10 = StringDecoder.decode(new byte[]{}, new byte[]{});
    public static final String CMD_BUTTON_13 = StringDecoder.decode(new byte[]{}, new byte[]{});
    public static final String CMD_BUTTON_14 = StringDecoder.decode(new byte[]{}, new byte[]{});
    public static final String CMD_BUTTON_15 = StringDecoder.decode(new byte[]{}, new byte[]{});
    public static final String CMD_BUTTON_OTHER = StringDecoder.decode(new byte[]{}, new byte[]{});

    private ActionHost() {
    }

    /** The screen that takes the pads' input. */
    public interface Callback {
        void onValue(String value);

        void onCommand(String command);
    }

    public static void dispatch(Callback callback, String value) {
        callback.onValue(value);
    }

    public static void sendCommand(Callback callback, String command) {
        callback.onCommand(command);
    }
}
