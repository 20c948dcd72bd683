/*
 * Supplies a new random UUID string with each occurrence of a StringDecoder.parseIo result
 * removed.
 */
package app.core;

import java.util.UUID;
import java.util.function.Supplier;

public final class UuidSupplier2 implements Supplier {

    @Override
    public final Object get() {
        String cleanToken = UUID.randomUUID().toString()
                .replace(StringDecoder.parseIo(new byte[0], new byte[0]), "");

        return cleanToken;
    }
}
