/*
 * Exposes one shared java.util.logging Logger through a static field.
 */
package app.core;

import java.util.logging.Logger;

public final class LogHolder {
   public static final Logger logger = Logger.getLogger("");
}
