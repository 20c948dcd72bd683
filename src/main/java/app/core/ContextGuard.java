/*
 * Wraps no base context, since the constructor passes null, and offers a static check that reads
 * the given context's resources and ResourceFlags.mode unless that context is a ContextGuard or
 * already uses VectorEnabledTintResources.
 */
package app.core;

import android.content.Context;
import android.content.ContextWrapper;

public final class ContextGuard extends ContextWrapper {
   public static final Object EMPTY_TAG = null;

   protected ContextGuard() {
      super((Context)null);
   }

   public static void verifyContext(Context context) {
      // A null context is not an instance of either type, so it reaches getResources and fails
      // with a NullPointerException.
      if (!(context instanceof ContextGuard) && !(context.getResources() instanceof androidx.appcompat.widget.VectorEnabledTintResources)) {
         context.getResources();
         int mode = ResourceFlags.mode;
      }

   }
}
