/*
 * Creates editables through SpannableBuilder with the cached editableClass when one has been set,
 * and falls back to the platform Editable factory while it is still null.
 */
package app.core;

import android.text.Editable;

public final class ClassCachingEditableFactory extends Editable.Factory {
  public static volatile ClassCachingEditableFactory instance;
  public static Class<?> editableClass;
  public static final Object lock = new Object();

  @Override
  public final Editable newEditable(CharSequence charSequence) {
    Class cls = editableClass;
    if (cls != null) {
      return androidx.emoji2.text.SpannableBuilder.create(cls, charSequence);
    }
    return super.newEditable(charSequence);
  }
}
