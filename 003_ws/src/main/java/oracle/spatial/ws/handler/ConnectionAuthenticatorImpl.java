package oracle.spatial.ws.handler;

/**
 * The user(s) a request is made for, as the multiplexer sets them for the call.
 */
public class ConnectionAuthenticatorImpl implements ConnectionAuthenticator {
  private final String[] userNames;

  public ConnectionAuthenticatorImpl(String[] userNames) {
    this.userNames = userNames;
  }
}
