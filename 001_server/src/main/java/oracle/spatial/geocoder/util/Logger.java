package oracle.spatial.geocoder.util;

import java.util.logging.Level;

/**
 * The geocoder's logger, on java.util.logging.
 */
public class Logger {
  private final java.util.logging.Logger logger;

  private Logger(java.util.logging.Logger logger) {
    this.logger = logger;
  }

  public static Logger getLogger(String name) {
    return new Logger(java.util.logging.Logger.getLogger(name));
  }

  /** Logs an exception with its stack trace, anything else as its text. */
  public void error(Object o) {
    if (o instanceof Throwable) {
      logger.log(Level.SEVERE, o.toString(), (Throwable) o);
    }
    else {
      logger.severe(String.valueOf(o));
    }
  }
}
