package app.core;

/** Marks an activity that the security verification leaves alone. */
public interface VerificationExempt {
}
