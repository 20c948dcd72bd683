package app.core;

import android.view.View;
import android.view.ViewGroup;

import java.util.Iterator;
import java.util.NoSuchElementException;

public final class ChildViewIterator implements Iterator, kotlin.jvm.internal.markers.KMappedMarker {

public final int kind;
public final Object source;

public int cursor;

public ChildViewIterator(final Object[] vg) {
   super();
   kind = 0;
   source = vg;
}

public ChildViewIterator(final ViewGroup vg) {
   super();
   kind = 1;
   this.source = vg;
}

@Override public final boolean hasNext() {
   switch (kind) {
      case 0: return cursor < ((Object[]) source).length;
      default: return cursor < ((ViewGroup) source).getChildCount();
   }
}

@Override public final Object next() {
   switch (kind) {
      case 0: try {
         return ((Object[]) source)[cursor++];
      } catch (final ArrayIndexOutOfBoundsException e) {
         cursor--;
         throw new NoSuchElementException(e.getMessage());
      }
      default:
         final View node = ((ViewGroup) source).getChildAt(cursor++);
         if (node == null) {
            throw new IndexOutOfBoundsException();
         }
         return node;
   }
}

@Override public final void remove() {
   switch (kind) {
      case 0: throw new UnsupportedOperationException(
            "Operation is not supported for read-only collection");
      default:
         ((ViewGroup) source).removeViewAt(--cursor);
   }
}
}
