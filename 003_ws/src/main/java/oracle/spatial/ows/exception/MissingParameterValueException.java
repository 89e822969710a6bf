/*
 * The message becomes the report's ows:ExceptionText, and the locator names the parameter that was
 * left out.
 */
package oracle.spatial.ows.exception;

/** An OWS exception with exceptionCode MissingParameterValue. */
public class MissingParameterValueException extends OWSException {
  public MissingParameterValueException(String message, String locator, String where, Throwable cause) {
    super("MissingParameterValue", message, locator, where, cause);
  }
}
