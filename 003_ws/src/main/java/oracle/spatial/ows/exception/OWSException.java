package oracle.spatial.ows.exception;

/**
 * An OWS exception: its exceptionCode, the text, and the locator (the parameter at fault). The
 * where argument names the method that raised it; it is not part of the report.
 */
public class OWSException extends Exception {
  private final String code;
  private final String locator;

  public OWSException(String code, String message, String locator, String where, Throwable cause) {
    super(message, cause);
    this.code = code;
    this.locator = locator;
  }

  public String getCode() {
    return code;
  }

  public String getLocator() {
    return locator;
  }
}
