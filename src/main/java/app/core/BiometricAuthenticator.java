/*
 * Wraps a platform BiometricManager so that ValueResolver.resolve returns canAuthenticate's status
 * code for the given feature, boxed as an Integer.
 */
package app.core;

/** Adapts android.hardware.biometrics.BiometricManager to the ValueResolver interface. */
public final class BiometricAuthenticator implements KeyguardSensorHandler.ValueResolver {
    public final android.hardware.biometrics.BiometricManager man;
    public BiometricAuthenticator(android.hardware.biometrics.BiometricManager man) { this.man = man; }
    @Override public Integer resolve(int feature) {
        return man.canAuthenticate(feature);
    }
}
