package app.core;

/**
 * The button pads' receiver (ActionClickListener6 hands a button's value, ActionClickListener7 a button's command).
 * The values and commands were hidden strings whose data is not in the first commit: they stay empty here.
 */
public final class ActionHost {
    public static final String BUTTON0_VALUE = "";
    public static final String BUTTON2_VALUE = "";
    public static final String BUTTON3_VALUE = "";
    public static final String BUTTON4_VALUE = "";
    public static final String BUTTON5_VALUE = "";
    public static final String BUTTON7_VALUE = "";
    public static final String BUTTON8_VALUE = "";
    public static final String BUTTON9_VALUE = "";
    public static final String BUTTON10_VALUE = "";
    public static final String BUTTON11_VALUE = "";
    public static final String BUTTON12_VALUE = "";
    public static final String BUTTON13_VALUE = "";
    public static final String CMD_BUTTON_0 = "";
    public static final String CMD_BUTTON_1 = "";
    public static final String CMD_BUTTON_3 = "";
    public static final String CMD_BUTTON_5 = "";
    public static final String CMD_BUTTON_6 = "";
    public static final String CMD_BUTTON_7 = "";
    public static final String CMD_BUTTON_8 = "";
    public static final String CMD_BUTTON_9 = "";
    public static final String CMD_BUTTON_10 = "";
    public static final String CMD_BUTTON_13 = "";
    public static final String CMD_BUTTON_14 = "";
    public static final String CMD_BUTTON_15 = "";
    public static final String CMD_BUTTON_OTHER = "";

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
