package app.core;

/** A completion resumed without dispatch; AppUtils.dispatchResult rejects one (no such completion exists here). */
public final class UndispatchedCompletion {
}
