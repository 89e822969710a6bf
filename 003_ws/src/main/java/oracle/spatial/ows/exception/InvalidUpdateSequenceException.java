/*
 * The report writer adds the locator attribute only when the locator passed to this constructor is
 * non-null.
 */
package oracle.spatial.ows.exception;

/** An OWS exception with exceptionCode InvalidUpdateSequence. */
public class InvalidUpdateSequenceException extends OWSException {
  public InvalidUpdateSequenceException(String message, String locator, String where, Throwable cause) {
    super("InvalidUpdateSequence", message, locator, where, cause);
  }
}
