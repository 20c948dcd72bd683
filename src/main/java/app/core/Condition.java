package app.core;

/** A guard checked before a deferred step acts: whether the request and account it was made for are still shown. */
public interface Condition {
    boolean isSessionValid();
}
