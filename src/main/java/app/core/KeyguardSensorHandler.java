package app.core;

/** Biometric/keyguard capability lookups. */
public final class KeyguardSensorHandler {
    private KeyguardSensorHandler() {
    }

    /** Resolves one capability flag to the platform's answer code. */
    public interface ValueResolver {
        Integer resolve(int feature);
    }
}
