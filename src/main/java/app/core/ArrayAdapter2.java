/*
 * Writes an array of any component type, primitive or object, by passing each element in index
 * order to the wrapped element adapter; a null array writes nothing.
 */
package app.core;

import java.io.IOException;
import java.lang.reflect.Array;

import javax.annotation.Nullable;

/**
 * Writes each element of an array with the element adapter.
 */
public final class ArrayAdapter2 extends BaseAdapter2<Object> {
  public final BaseAdapter2 elementAdapter;

  public ArrayAdapter2(BaseAdapter2 elementAdapter) {
    this.elementAdapter = elementAdapter;
  }

  @Override
  public final void writeElements(ValueWriter out, @Nullable Object value) throws IOException {
    if (value == null) {
      return;
    }
    // Reflective Array access reads int[] and Object[] alike, boxing primitive elements before
    // they reach the element adapter.
    int length = Array.getLength(value);
    for (int i = 0; i < length; i++) {
      elementAdapter.writeElements(out, Array.get(value, i));
    }
  }
}
