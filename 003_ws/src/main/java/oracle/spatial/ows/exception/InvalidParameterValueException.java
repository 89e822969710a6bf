/*
 * Only the text, the parameter at fault as locator, the raising method and the cause are passed
 * here.
 */
package oracle.spatial.ows.exception;

/** An OWS exception with exceptionCode InvalidParameterValue. */
public class InvalidParameterValueException extends OWSException {
  public InvalidParameterValueException(String message, String locator, String where, Throwable cause) {
    super("InvalidParameterValue", message, locator, where, cause);
  }
}
