/*
 * Empty View subclass adding nothing beyond the base View constructor.
 */
package app.core;

import android.content.Context;
import android.view.View;

public final class BlankView extends View {
   public BlankView(Context context) {
      super(context);
   }
}
