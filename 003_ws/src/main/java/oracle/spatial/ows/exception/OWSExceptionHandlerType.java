package oracle.spatial.ows.exception;

/** The kinds of exception report. */
public enum OWSExceptionHandlerType {
  /** The ows:ExceptionReport of WFS 1.1.0 (OWS Common 1.0.0). */
  WFS11ExceptionHandler
}
