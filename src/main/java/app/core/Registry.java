/*
 * Abstract holder of an insertion-ordered map, with one shared default instance.
 */
package app.core;

import java.util.LinkedHashMap;

public abstract class Registry {
  public final LinkedHashMap entries = new LinkedHashMap();

  public static final class Default extends Registry {
    public static final Default INSTANCE = new Default();
  }
}
