/*
 * Runnable that forwards a message to an AccountSession. Kinds 0 through 3 each call setStatus
 * with a different fixed label, and any other kind passes the message to checkOptOut.
 */
package app.core;

public final class CallbackRunner implements Runnable {
    public final int kind;
    public final AccountSession reporter;
    public final String message;

    public CallbackRunner(AccountSession reporter, String message, int kind) {
        this.kind = kind;
        this.reporter = reporter;
        this.message = message;
    }

    @Override
    public final void run() {
        String message = this.message;
        AccountSession reporter = this.reporter;
        // Only 0 through 3 have cases; any other value, such as 4 or -1, falls through to the
        // default branch.
        switch (kind) {
            case 3:
                reporter.setStatus(StringDecoder.decode(new byte[]{}, new byte[]{}), message);
                break;
            case 2:
                reporter.setStatus(StringDecoder.decode(new byte[]{}, new byte[]{}), message);
                break;
            case 1:
                reporter.setStatus(StringDecoder.decode(new byte[]{}, new byte[]{}), message);
                break;
            case 0:
                reporter.setStatus(StringDecoder.decode(new byte[]{}, new byte[]{}), message);
                break;
            default:
                reporter.checkOptOut(message);
                break;
        }
    }
}
