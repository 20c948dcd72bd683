/*
 * Step variant that can also report the CancellationException describing its cancellation.
 */
package app.core;

import java.util.concurrent.CancellationException;

public interface CancellableStep extends Step {
    CancellationException getCancellationException();
}
