package app.core;

import java.security.SecureRandom;

/** The shared SecureRandom that Envelope fills a packet's random bytes from. */
public final class RandomSource {
    public static final SecureRandom random = new SecureRandom();

    public static SecureRandom get() {
        return random;
    }
}
