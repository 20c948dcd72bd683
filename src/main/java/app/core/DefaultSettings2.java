/*
 * Holds one shared instance whose cached id and time zone fields are final and always null.
 */
package app.core;

import java.util.TimeZone;

public final class DefaultSettings2 {
   public static final DefaultSettings2 instance = new DefaultSettings2();
   public final Long cachedId = null;
   public final TimeZone zone = null;
}
