/*
 * Sets one status entry on the account session by passing a decoded first argument and the given
 * value to setStatus. The mode picks the case, and any mode other than 0 to 3 falls to the
 * default; mode 1 first calls requireEnabled with the value.
 */
package app.core;

public final class StatusTask2 implements Runnable {

    public final int mode;
    public final AccountSession target;

    public final String value;

    public StatusTask2(AccountSession session, String value, int mode) {
        this.mode = mode;
        this.target = session;
        this.value = value;
    }

    @Override
    public void run() {
        switch (mode) {
            case 0:
                target.setStatus(StringDecoder.decode(new byte[]{}, new byte[]{}), value);
                break;
            case 1:
                // If requireEnabled throws, the setStatus call below is never reached.
                target.requireEnabled(value);
                target.setStatus(StringDecoder.decode(new byte[]{}, new byte[]{}), value);
                break;
            case 2:
                target.setStatus(StringDecoder.decode(new byte[]{}, new byte[]{}), value);
                break;
            case 3:
                target.setStatus(StringDecoder.decode(new byte[]{}, new byte[]{}), value);
                break;
            default:
                target.setStatus(StringDecoder.decode(new byte[]{}, new byte[]{}), value);
        }
    }
}
