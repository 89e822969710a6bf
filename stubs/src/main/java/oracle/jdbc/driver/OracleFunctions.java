// A stand-in for the database vendor's JDBC driver, written for this project: it hands on to H2.
package oracle.jdbc.driver;

import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Database functions of the given SQL, registered with H2 by the driver.
 */
public class OracleFunctions {
  /** Each session's workspace, by database and session id. */
  private static final Map<String, String> workspaces = new ConcurrentHashMap<>();

  /** XMLTYPE(text): the XML kept as its text. */
  public static String xmltype(String xml) {
    return xml;
  }

  /** DBMS_WM.GotoWorkspace(name): the session goes to that workspace. */
  public static void gotoWorkspace(Connection conn, String name) throws SQLException {
    workspaces.put(session(conn), name);
  }

  static String workspace(Connection conn) throws SQLException {
    return workspaces.getOrDefault(session(conn), "LIVE");
  }

  private static String session(Connection conn) throws SQLException {
    try (Statement st = conn.createStatement();
         ResultSet rs = st.executeQuery("SELECT DATABASE() || '/' || SESSION_ID()")) {
      rs.next();
      return rs.getString(1);
    }
  }
}
