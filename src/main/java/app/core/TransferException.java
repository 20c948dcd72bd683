/*
 * Checked IOException subtype carrying a message and, optionally, the underlying cause.
 */
package app.core;

import java.io.IOException;

public final class TransferException extends IOException {
   public TransferException(String message) {
      super(message);
   }

   public TransferException(String message, Throwable cause) {
      super(message, cause);
   }
}
