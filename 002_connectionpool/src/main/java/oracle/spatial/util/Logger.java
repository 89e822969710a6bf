package oracle.spatial.util;

import java.util.logging.Level;

/**
 * The spatial web services' logger, on java.util.logging. A Throwable passed as the message is
 * logged with its stack trace. The global level is the level of the "oracle.spatial" logger,
 * which WSProperties.setLogProperties sets from the LOG_LEVEL property.
 */
public class Logger {
  private final java.util.logging.Logger log;

  private Logger(String name) {
    log = java.util.logging.Logger.getLogger(name);
  }

  public static Logger getLogger(String name) {
    return new Logger(name);
  }

  public static void setGlobalLevel(Level level) {
    java.util.logging.Logger.getLogger("oracle.spatial").setLevel(level);
  }

  public static Level getGlobalLevel() {
    return java.util.logging.Logger.getLogger("oracle.spatial").getLevel();
  }

  private void log(Level level, Object msg) {
    if (msg instanceof Throwable)
      log.log(level, ((Throwable)msg).getMessage(), (Throwable)msg);
    else
      log.log(level, String.valueOf(msg));
  }

  public void fatal(Object msg) { log(Level.SEVERE, msg); }
  public void error(Object msg) { log(Level.SEVERE, msg); }
  public void warn(Object msg) { log(Level.WARNING, msg); }
  public void info(Object msg) { log(Level.INFO, msg); }
  public void debug(Object msg) { log(Level.FINE, msg); }
  public void finest(Object msg) { log(Level.FINEST, msg); }
}
