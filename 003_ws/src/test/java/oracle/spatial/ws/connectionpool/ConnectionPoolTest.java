/*
 * Builds connection pools through ConnectionPoolFactory for each Proxy_management setting on the
 * web app's data source. It checks which database user, client id and workspace each connection
 * carries. It also checks that handing a connection back, or failing to set one up, closes it.
 */
package oracle.spatial.ws.connectionpool;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.ByteArrayInputStream;
import java.sql.SQLException;

import oracle.jdbc.OracleConnection;
import oracle.spatial.ws.WebApp;
import oracle.xml.parser.v2.DOMParser;
import oracle.xml.parser.v2.XMLElement;

import org.junit.jupiter.api.Test;

/** A pool for each Proxy_management kind, on the web app's data source. */
public class ConnectionPoolTest {
  static final String DS = "jdbc/ConferenceProxyConnectionCoreDS";

  /**
   * WebApp.enter must run first so the data source's JNDI name resolves. The management element is
   * wrapped as <H><Proxy_management>...</Proxy_management></H>, and its root is passed with the
   * name "H".
   */
  static ConnectionPool pool(String management) throws Exception {
    WebApp.enter();
    DOMParser p = new DOMParser();
    p.parse(new ByteArrayInputStream(("<H><Proxy_management>" + management +
                                      "</Proxy_management></H>").getBytes()));
    return ConnectionPoolFactory.getConnectionPool(DS, "H", (XMLElement)p.getDocument().getDocumentElement());
  }

  @Test
  public void proxyAuthenticationRunsAsTheUserInTheWorkspace() throws Exception {
    ConnectionPool pool = pool("<Proxy_authentication/>");
    OracleConnection c = pool.getUserConnection(new String[] { "SCOTT" }, "WS1");
    assertEquals("SCOTT", c.getUserName());
    assertEquals("WS1", c.getWorkspace());
    // Relinquishing a proxy connection closes it.
    pool.relinquishUserConnection(c);
    assertTrue(c.isClosed());
  }

  @Test
  public void applicationUsersAreSetOnTheSession() throws Exception {
    ConnectionPool pool = pool("<Application_user_management/>");
    // A null entry in the users list is left out of the client id, giving "ANN,BOB"; with no
    // workspace the connection stays in LIVE.
    OracleConnection c = pool.getUserConnection(new String[] { "ANN", null, "BOB" }, null);
    assertEquals("ANN,BOB", c.getClientInfo("OCSID.CLIENTID"));
    assertEquals("SPATIAL_WS", c.getUserName());
    assertEquals("LIVE", c.getWorkspace());
    pool.relinquishUserConnection(c);
  }

  @Test
  public void fixedUserKeepsTheDataSourceUser() throws Exception {
    ConnectionPool pool = pool("<Fixed_app_user/>");
    OracleConnection c = pool.getUserConnection(new String[] { "SCOTT" }, "WS2");
    // Under Fixed_app_user the requested user is ignored, but the requested workspace is still
    // set.
    assertEquals("SPATIAL_WS", c.getUserName());
    assertEquals("WS2", c.getWorkspace());
    pool.relinquishUserConnection(c);
    // A Proxy_management kind the factory does not know gives no pool.
    assertNull(pool("<Other/>"));
  }

  @Test
  public void aConnectionThatCannotBeSetUpIsHandedBack() throws Exception {
    WebApp.enter();
    // A one-element array lets the anonymous subclass record the connection it was given.
    OracleConnection[] given = new OracleConnection[1];
    ConnectionPool pool = new ConnectionPoolImpl(DS) {
      protected void setUsersForConnection(OracleConnection conn, String[] users, String workspaceId) throws SQLException {
        given[0] = conn;
        throw new SQLException("Workspace " + workspaceId + " does not exist");
      }
    };
    assertThrows(SQLException.class, () -> pool.getUserConnection(new String[] { "SCOTT" }, "NOSUCH"));
    // The connection whose setup threw must have been closed by getUserConnection.
    assertTrue(given[0].isClosed());
  }
}
