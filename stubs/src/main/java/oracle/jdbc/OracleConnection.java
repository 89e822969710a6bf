// A stand-in for the database vendor's JDBC driver, written for this project: it hands on to H2.
package oracle.jdbc;

import java.sql.Connection;
import java.sql.SQLException;
import java.util.Properties;

/**
 * The connection type the driver hands out.
 */
public interface OracleConnection extends Connection {
  int PROXYTYPE_USER_NAME = 1;
  String PROXY_USER_NAME = "PROXY_USER_NAME";

  /** Runs the session as the user named by PROXY_USER_NAME, which getUserName gives from then. */
  void openProxySession(int type, Properties props) throws SQLException;

  /** The user name the connection was opened with, or of its proxy session. */
  String getUserName() throws SQLException;

  /** The workspace the session went to with DBMS_WM.GotoWorkspace, LIVE before that. */
  String getWorkspace() throws SQLException;
}
