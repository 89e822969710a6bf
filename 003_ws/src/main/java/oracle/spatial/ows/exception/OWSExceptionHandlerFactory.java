package oracle.spatial.ows.exception;

/** Hands out the exception report writer of a kind. */
public class OWSExceptionHandlerFactory {
  private static final OWSExceptionHandlerFactory instance = new OWSExceptionHandlerFactory();

  public static OWSExceptionHandlerFactory getInstance() {
    return instance;
  }

  /** The writer of that kind; WFS11ExceptionHandler is the only one. */
  public WFS11ExceptionHandler create(OWSExceptionHandlerType type) {
    return new WFS11ExceptionHandler();
  }
}
