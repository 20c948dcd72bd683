package app.core;

import java.security.SecureRandom;
import java.util.Base64;
import java.util.function.Supplier;

/** Names new store entries: 16 random bytes as unpadded URL-safe Base64 (22 characters). */
public final class DefaultEvictor implements Supplier<String> {
    public static final SecureRandom random = new SecureRandom();

    @Override
    public String get() {
        byte[] bytes = new byte[16];
        random.nextBytes(bytes);
        return Base64.getUrlEncoder().withoutPadding().encodeToString(bytes);
    }
}
