/*
 * Supplies a value picked by kind. Kind 0 reads every source and votes on the formatted results.
 * Any other kind derives the value from a Context.
 */
package app.core;

import android.content.Context;

import java.io.IOException;
import java.util.HashMap;
import java.util.function.Supplier;

public final class ContextSupplier implements Supplier {

  public final int kind;
  public final Object source;

  public ContextSupplier(int kind, Object source) {
    this.kind   = kind;
    this.source = source;
  }

  @Override
  public final Object get() {
    switch (kind) {
      case 0 -> {
        var resolver = (SourceResolver) source;
        // A value reported by two sources wins; otherwise only a single distinct value is accepted.
        var map = new HashMap<String, Integer>();
        for (var t : SourceResolver.Source.values()) {
          String text;
          try {
            text = SourceResolver.format(t, ((SourceReader) resolver.reader).read(t));
          } catch (IOException ignored) {
            // A source whose read fails simply casts no vote.
            continue;
          }
          if (text != null) {
            var count = map.containsKey(text) ? 1 + map.get(text) : 1;
            map.put(text, count);
            // For reads "a", "b", "a" this returns "a" at the third read.
            if (count >= 2) return text;
          }
        }
        // No readable value, or several values seen once each, gives null.
        return map.size() == 1 ? map.keySet().iterator().next() : null;
      }
      default -> {
        return AppUtils.INSTANCE.getDeviceId((Context) source);
      }
    }
  }

}
