package oracle.spatial.geocoder.server;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.SQLException;

/**
 * Where the geocoder's data is: a JDBC URL and account.
 */
public class GeocoderConfig {
  /**
   * true: every getConnection() opens a connection that the caller hands back with release().
   * false: one connection is opened at first use and kept for every caller.
   */
  public boolean connIsJ2EE = false;

  private final String url;
  private final String user;
  private final String password;
  private Connection conn = null;

  public GeocoderConfig(String url, String user, String password) {
    this.url = url;
    this.user = user;
    this.password = password;
  }

  public Connection getConnection() throws SQLException {
    if (connIsJ2EE) {
      return DriverManager.getConnection(url, user, password);
    }
    if (conn == null) {
      conn = DriverManager.getConnection(url, user, password);
    }
    return conn;
  }

  public void release(Connection c) throws SQLException {
    c.close();
  }
}
