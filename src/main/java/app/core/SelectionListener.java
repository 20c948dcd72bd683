/*
 * Adapts a Runnable to AdapterView selection: each selection runs the action, whichever item was
 * chosen, and clearing the selection does nothing.
 */
package app.core;

import android.view.View;
import android.widget.AdapterView;

public final class SelectionListener implements AdapterView.OnItemSelectedListener {
   public final Runnable action;

   public SelectionListener(Runnable action) {
      this.action = action;
   }

   @Override
   public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
      this.action.run();
   }

   @Override
   public void onNothingSelected(AdapterView<?> parent) {
   }
}
