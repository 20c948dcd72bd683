package app.core;

import java.security.SecureRandom;

/** The random source TokenManager draws its tokens from. */
public final class SecureRandomProvider implements TokenManager.RandomSource {
    public final SecureRandom random;

    public SecureRandomProvider(SecureRandom random) {
        this.random = random;
    }
}
