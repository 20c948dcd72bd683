/*
 * Passes dropped clip data to a view through ViewCompat.performReceiveContent, marked as a
 * drag-and-drop source, after asking the activity for drag-and-drop permissions for the event.
 * Both methods return true whatever the receiver does with the content.
 */
package app.core;

import android.app.Activity;
import android.content.ClipData;
import android.text.Selection;
import android.text.Spannable;
import android.view.DragEvent;
import android.view.View;
import android.widget.TextView;

import androidx.core.view.ContentInfoCompat;
import androidx.core.view.ViewCompat;

public final class DragDropHelper {

    public static boolean acceptDropIntoText(DragEvent dragEvent, TextView textView, Activity activity) {
        activity.requestDragAndDropPermissions(dragEvent);

        // The drop point becomes a character offset and then the cursor position, so received text
        // is inserted where it was dropped.
        int dropPosition = textView.getOffsetForPosition(dragEvent.getX(), dragEvent.getY());

        // The batch groups the selection change and the insertion into one edit; finally ends the
        // batch even if receiving throws.
        textView.beginBatchEdit();
        try {
            Selection.setSelection((Spannable) textView.getText(), dropPosition);
            ClipData clip = dragEvent.getClipData();
            ContentInfoCompat.Builder builder = new ContentInfoCompat.Builder(clip, ContentInfoCompat.SOURCE_DRAG_AND_DROP);
            ViewCompat.performReceiveContent(textView, builder.build());
        } finally {
            textView.endBatchEdit();
        }
        return true;
    }

    public static boolean acceptDropIntoView(DragEvent dragEvent, View view, Activity activity) {
        activity.requestDragAndDropPermissions(dragEvent);

        ClipData clip = dragEvent.getClipData();
        ContentInfoCompat.Builder builder = new ContentInfoCompat.Builder(clip, ContentInfoCompat.SOURCE_DRAG_AND_DROP);
        ViewCompat.performReceiveContent(view, builder.build());
        return true;
    }
}
