/*
 * An immutable tier pairing a numeric level with enabled and persistent flags, with shared preset
 * instances.
 */
package app.core;

public final class ValueTier {

  public static final ValueTier DEFAULT = new ValueTier(0, true, false);
  public static final ValueTier LOCKED = new ValueTier(2, false, false);
  public static final ValueTier SYNCED = new ValueTier(3, true, false);
  public static final ValueTier ARCHIVED = new ValueTier(4, true, false);

  /**
   * Indexed by level, so values[i].level equals i. Level 1 is the only persistent preset and has
   * no named constant.
   */
  public static final ValueTier[] values =
      new ValueTier[] {
        DEFAULT, new ValueTier(1, true, true), LOCKED, SYNCED, ARCHIVED
      };

  public final int level;
  public final boolean enabled;
  public final boolean persistent;

  public ValueTier(int level, boolean enabled, boolean persistent) {
    this.level = level;
    this.enabled = enabled;
    this.persistent = persistent;
  }
}
