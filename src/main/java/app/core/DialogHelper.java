/*
 * Styles platform AlertDialogs and keeps a progress dialog's views in step with update events.
 * styleDialog and createMessageView are stateless helpers. ProgressState holds the views of one
 * dialog, and each onStateChanged call picks a success, failure or in-progress branch. It records
 * that branch in the completed and failed flags, refreshes the status text, progress bar and
 * detail rows, and ends by calling updateButtons with those flags. Every label comes from a
 * StringDecoder call.
 */
package app.core;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.GradientDrawable;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;

public final class DialogHelper {
   /**
    * Shared immutable empty list; any attempt to add to it throws UnsupportedOperationException.
    */
   public static final List<String> EMPTY_LIST = Collections.unmodifiableList(Arrays.asList(new String[]{}));

   /**
    * Applies a rounded white card background, a width of 90% of the screen, and title and
    * negative-button styling; each step is skipped when its window or view is absent.
    */
   public static void styleDialog(AlertDialog dialog) {
      Window window = dialog.getWindow();
      if (window != null) {
         // Corner radius and stroke width are given in dp and converted to pixels for this
         // dialog's display.
         GradientDrawable background = AppUtils3.createColorDrawable(Color.WHITE);
         background.setCornerRadius((float)UiFactory.dpToPx(dialog.getContext(), 24));
         background.setStroke(UiFactory.dpToPx(dialog.getContext(), 1), UiFactory.colorSlate200);
         window.setBackgroundDrawable(background);
         // The width is 90% of the display width, truncated: a 1080 px wide screen gives 972 px,
         // and the height stays wrap-content.
         int width = (int)((float)dialog.getContext().getResources().getDisplayMetrics().widthPixels * 0.9F);
         // A zero display width gives 0 here, and the window then keeps its default layout instead
         // of being set to zero width.
         if (width > 0) {
            window.setLayout(width, ViewGroup.LayoutParams.WRAP_CONTENT);
         }
      }

      // getIdentifier returns 0 when no resource matches, so the title lookup is skipped rather
      // than calling findViewById with an invalid id.
      int titleId = dialog.getContext().getResources().getIdentifier(
              StringDecoder.decode(new byte[]{}, new byte[]{}),
              StringDecoder.decode(new byte[]{}, new byte[]{}),
              StringDecoder.decode(new byte[]{}, new byte[]{}));
      TextView titleView;
      if (titleId == 0) {
         titleView = null;
      } else {
         titleView = (TextView)dialog.findViewById(titleId);
      }

      if (titleView != null) {
         titleView.setTextColor(UiFactory.colorTextPrimary);
         titleView.setTextSize(19.0F);
         titleView.setTypeface(Typeface.DEFAULT, Typeface.BOLD);
      }

      // getButton returns null when the dialog has no negative button, so only an existing one is
      // restyled.
      Button negativeButton = dialog.getButton(DialogInterface.BUTTON_NEGATIVE);
      if (negativeButton != null) {
         negativeButton.setAllCaps(false);
         negativeButton.setTextColor(UiFactory.colorTextMuted);
      }

   }

   /**
    * Builds a vertically centred label; TextView.setTextSize(float) takes scaled pixels, and a
    * false bold leaves the default typeface rather than clearing bold.
    */
   public static TextView createMessageView(Context context, String text, float textSize, int textColor, boolean bold) {
      TextView view = new TextView(context);
      view.setText(text);
      view.setTextSize(textSize);
      view.setTextColor(textColor);
      view.setGravity(Gravity.CENTER_VERTICAL);
      if (bold) {
         view.setTypeface(Typeface.DEFAULT, Typeface.BOLD);
      }

      return view;
   }

   /**
    * Holds the views of one progress dialog together with the last result flags; onStateChanged is
    * the entry point that writes every view and then the buttons.
    */
   public static final class ProgressState {
      /**
       * Set by onStateChanged; after any call, completed and failed are never both true.
       */
      public boolean completed;
      /**
       * May be null; when null, the positive and neutral buttons are shown but disabled after
       * completion.
       */
      public final DialogHelper.DialogCallback listener;
      public boolean failed;
      public final AlertDialog dialog;
      /**
       * Each child is read as a ViewGroup whose second child is the value TextView that updateRow
       * rewrites.
       */
      public final LinearLayout detailRows;
      public final TextView detailView;
      public final ProgressBar progressBar;
      public final TextView statusView;

      public ProgressState(AlertDialog dialog, TextView statusView, TextView detailView, ProgressBar progressBar, LinearLayout detailRows, DialogHelper.DialogCallback listener) {
         this.dialog = dialog;
         this.statusView = statusView;
         this.detailView = detailView;
         this.progressBar = progressBar;
         this.detailRows = detailRows;
         this.listener = listener;
      }

      /**
       * Reconfigures the three dialog buttons for the given flags; completed takes precedence over
       * failed.
       */
      public final void updateButtons(boolean completed, boolean failed) {
         AlertDialog dialog = this.dialog;
         Button positiveButton = dialog.getButton(DialogInterface.BUTTON_POSITIVE);
         Button neutralButton = dialog.getButton(DialogInterface.BUTTON_NEUTRAL);
         Button negativeButton = dialog.getButton(DialogInterface.BUTTON_NEGATIVE);
         // If any of the three buttons is missing, nothing is changed, not even the caps setting.
         if (positiveButton != null && neutralButton != null && negativeButton != null) {
            positiveButton.setAllCaps(false);
            neutralButton.setAllCaps(false);
            negativeButton.setAllCaps(false);
            if (completed) {
               positiveButton.setVisibility(View.VISIBLE);
               neutralButton.setVisibility(View.VISIBLE);
               negativeButton.setVisibility(View.VISIBLE);
               positiveButton.setText(StringDecoder.decode(new byte[]{}, new byte[]{}));
               neutralButton.setText(StringDecoder.decode(new byte[]{}, new byte[]{}));
               negativeButton.setText(StringDecoder.decode(new byte[]{}, new byte[]{}));
               positiveButton.setTextColor(UiFactory.colorPrimary);
               neutralButton.setTextColor(UiFactory.colorPrimary);
               negativeButton.setTextColor(UiFactory.colorTextMuted);
               // The positive and neutral buttons are enabled only when a listener exists, and
               // each gets a ClickHandler built with 10 and this state.
               DialogHelper.DialogCallback callback = this.listener;
               boolean enabled;
               if (callback != null) {
                  enabled = true;
               } else {
                  enabled = false;
               }

               positiveButton.setEnabled(enabled);
               if (callback != null) {
                  enabled = true;
               } else {
                  enabled = false;
               }

               neutralButton.setEnabled(enabled);
               positiveButton.setOnClickListener(new ClickHandler(10, this));
               neutralButton.setOnClickListener(new ClickHandler(10, this));
            } else {
               // While running or after failure only the negative button stays visible, and its
               // label depends on failed.
               positiveButton.setVisibility(View.GONE);
               neutralButton.setVisibility(View.GONE);
               negativeButton.setVisibility(View.VISIBLE);
               String label;
               if (failed) {
                  label = StringDecoder.decode(new byte[]{}, new byte[]{});
               } else {
                  label = StringDecoder.decode(new byte[]{}, new byte[]{});
               }

               negativeButton.setText(label);
               negativeButton.setTextColor(UiFactory.colorTextMuted);
            }

         }
      }

      /**
       * Writes the same text and colour into every row's value view; a row is left unchanged if it
       * is not a ViewGroup, has fewer than two children (getChildAt then returns null), or its
       * second child is not a TextView.
       */
      public final void updateRow(int color, String text) {
         int count = this.detailRows.getChildCount();

         for(int index = 0; index < count; ++index) {
            View child = this.detailRows.getChildAt(index);
            if (child instanceof ViewGroup) {
               child = ((ViewGroup)child).getChildAt(1);
               if (child instanceof TextView) {
                  TextView valueView = (TextView)child;
                  valueView.setText(text);
                  valueView.setTextColor(color);
               }
            }
         }

      }

      /**
       * Chooses one of three branches from the event type and the result. Each branch sets the
       * flags, status text and colour, detail message, progress bar and row styling.
       */
      public final void onStateChanged(UpdateStatus.UpdateEventType eventType, UpdateStatus.ProgressTemplate template) {
         String message = template.message;
         // A COMPLETED event whose result is FAILED skips this branch and is shown as a failure,
         // with progress reset to 0.
         if (eventType == UpdateStatus.UpdateEventType.COMPLETED && template.result != UpdateStatus.UpdateResult.FAILED) {
            this.completed = true;
            this.failed = false;
            this.statusView.setText(StringDecoder.decode(new byte[]{}, new byte[]{}));
            this.statusView.setTextColor(UiFactory.colorSuccess);
            this.detailView.setText(message);
            // setIndeterminate(false) runs in every branch, so a bar started as indeterminate
            // shows the determinate value.
            this.progressBar.setIndeterminate(false);
            this.progressBar.setProgress(100);
            this.updateRow(UiFactory.colorSuccess, StringDecoder.decode(new byte[]{}, new byte[]{}));
         } else if (eventType == UpdateStatus.UpdateEventType.FAILED || template.result == UpdateStatus.UpdateResult.FAILED) {
            this.completed = false;
            this.failed = true;
            this.statusView.setText(StringDecoder.decode(new byte[]{}, new byte[]{}));
            this.statusView.setTextColor(UiFactory.colorDanger);
            this.detailView.setText(message);
            this.progressBar.setIndeterminate(false);
            this.progressBar.setProgress(0);
            this.updateRow(UiFactory.colorDanger, StringDecoder.decode(new byte[]{}, new byte[]{}));
         } else {
            this.completed = false;
            this.failed = false;
            this.statusView.setText(StringDecoder.decode(new byte[]{}, new byte[]{}));
            this.statusView.setTextColor(UiFactory.colorPrimary);
            this.detailView.setText(message);
            this.progressBar.setIndeterminate(false);
            // Progress never moves backwards: a bar at 60 receiving a template progress of 40
            // stays at 60, while 75 moves it to 75.
            this.progressBar.setProgress(Math.max(this.progressBar.getProgress(), template.progress));
            String rowText = StringDecoder.decode(new byte[]{}, new byte[]{});
            this.updateRow(UiFactory.colorTextMuted, rowText);
         }

         // Buttons are refreshed last, from the flags just set, so they match the branch taken.
         this.updateButtons(this.completed, this.failed);
      }
   }

   /**
    * Has no methods; ProgressState only tests whether an instance was supplied.
    */
   public interface DialogCallback {
   }
}
