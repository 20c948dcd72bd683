package app.core;

import java.util.function.LongSupplier;

/** ExpiryStore's version supplier: a stored entitlement is dropped once the value differs from the one saved with it. */
public interface StoreListener extends LongSupplier {
}
