/*
 * Runs cursor queries for a QueryCursorAdapter through the Android Filter framework:
 * performFiltering produces a cursor and its count, and publishResults installs it on the adapter.
 * The client is stored as CursorFilterClient but is cast to QueryCursorAdapter and to
 * CursorAdapterBase, so it must be both.
 */
package app.core;

import android.database.Cursor;
import android.view.ViewGroup;
import android.widget.Filter;

public final class CursorFilter extends Filter {
    public CursorFilterClient client;

    public interface CursorFilterClient {
    }

    @Override
    public final CharSequence convertResultToString(Object obj) {
        return ((QueryCursorAdapter) this.client).convertToString((Cursor) obj);
    }

    @Override
    public final Filter.FilterResults performFiltering(CharSequence charSequence) {
        QueryCursorAdapter adapter = (QueryCursorAdapter) this.client;
        // A null constraint is queried as the empty string.
        String query = charSequence == null ? "" : charSequence.toString();
        ViewGroup viewGroup = adapter.ownerView;
        Cursor cursor = null;
        // Only query while the owning view is shown.
        if (viewGroup.getVisibility() == 0 && viewGroup.getWindowVisibility() == 0) {
            try {
                cursor = adapter.queryCursor(adapter.querySource, query);
                if (cursor != null) {
                    // Calling getCount here forces the query to run inside the try, so a
                    // RuntimeException from it becomes an empty result rather than escaping.
                    cursor.getCount();
                }
            } catch (RuntimeException unused) {
                cursor = null;
            }
        }
        Filter.FilterResults filterResults = new Filter.FilterResults();
        // With no cursor, either because the view was hidden or because the query failed or
        // returned null, the result is count 0 and null values.
        if (cursor != null) {
            filterResults.count = cursor.getCount();
            filterResults.values = cursor;
        } else {
            filterResults.count = 0;
            filterResults.values = null;
        }
        return filterResults;
    }

    @Override
    public final void publishResults(CharSequence charSequence, Filter.FilterResults filterResults) {
        CursorFilterClient cursorFilterClient = this.client;
        Cursor current = ((CursorAdapterBase) cursorFilterClient).cursor;
        Object values = filterResults.values;
        // A null result or the cursor already installed leaves the adapter unchanged; otherwise
        // changeCursor swaps in the new one.
        if (values != null && values != current) {
            ((QueryCursorAdapter) cursorFilterClient).changeCursor((Cursor) values);
        }
    }
}
