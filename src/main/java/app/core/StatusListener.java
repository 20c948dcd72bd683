/*
 * Callback with two paths: one receives a finished dialog layout, the other an integer status
 * code.
 */
package app.core;

public interface StatusListener {
    void onResult(DialogViews.DialogLayout layout);
    void onStatus(int code);
}
