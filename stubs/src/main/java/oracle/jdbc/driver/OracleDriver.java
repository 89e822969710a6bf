// A stand-in for the database vendor's JDBC driver, written for this project: it hands on to H2.
package oracle.jdbc.driver;

import java.io.IOException;
import java.io.InputStreamReader;
import java.io.Reader;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.sql.Connection;
import java.sql.Driver;
import java.sql.DriverManager;
import java.sql.DriverPropertyInfo;
import java.sql.SQLException;
import java.sql.SQLFeatureNotSupportedException;
import java.sql.Statement;
import java.util.Collections;
import java.util.HashSet;
import java.util.Properties;
import java.util.Set;
import java.util.logging.Logger;

import org.h2.api.ErrorCode;
import org.h2.util.ScriptReader;

/**
 * Takes jdbc:oracle: URLs; each URL is one H2 in-memory database in Oracle mode, made at its
 * first connection from the functions below, then every db/schema.sql, then every db/demo.sql on
 * the class path.
 */
public class OracleDriver implements Driver {
  /** The database functions that the given SQL calls, as Java methods of the stand-in. */
  private static final String[] FUNCTIONS = {
    "CREATE ALIAS CONTAINS FOR 'oracle.jdbc.driver.OracleTextFunctions.contains'",
    "CREATE ALIAS SCORE FOR 'oracle.jdbc.driver.OracleTextFunctions.score'",
    "CREATE ALIAS XMLTYPE FOR 'oracle.jdbc.driver.OracleFunctions.xmltype'",
    "CREATE ALIAS DBMS_WM_GOTOWORKSPACE FOR 'oracle.jdbc.driver.OracleFunctions.gotoWorkspace'",
    "CREATE ALIAS SDO_GEOMETRY FOR 'oracle.jdbc.driver.SdoGeometry.geometry'",
    "CREATE ALIAS SDO_ELEM_INFO_ARRAY FOR 'oracle.jdbc.driver.SdoGeometry.array'",
    "CREATE ALIAS SDO_ORDINATE_ARRAY FOR 'oracle.jdbc.driver.SdoGeometry.array'",
    "CREATE ALIAS SDO_FILTER FOR 'oracle.jdbc.driver.SdoGeometry.filter'",
    "CREATE ALIAS SDO_TUNE_EXTENT_OF FOR 'oracle.jdbc.driver.SdoGeometry.extentOf'",
  };

  private static final Set<String> created = new HashSet<>();

  static {
    try {
      DriverManager.registerDriver(new OracleDriver());
    } catch (SQLException e) {
      throw new ExceptionInInitializerError(e);
    }
  }

  public Connection connect(String url, Properties info) throws SQLException {
    if (!acceptsURL(url))
      return null;
    Properties h2 = new Properties();
    h2.setProperty("user", "sa");
    // Each URL becomes its own H2 in-memory database opened as sa; the host and password play no
    // part, whereas the vendor's driver connects to and signs in at the named server.
    Connection conn = new org.h2.Driver().connect(
        "jdbc:h2:mem:" + url.replaceAll("\\W", "_") + ";MODE=Oracle;DB_CLOSE_DELAY=-1", h2);
    synchronized (created) {
      if (created.add(url))
        create(conn);
    }
    return OracleWrapper.connection(conn, info.getProperty("user"));
  }

  private static void create(Connection conn) throws SQLException {
    try (Statement st = conn.createStatement()) {
      for (String f : FUNCTIONS)
        st.execute(f);
    }
    ClassLoader loader = Thread.currentThread().getContextClassLoader();
    if (loader == null)
      loader = OracleDriver.class.getClassLoader();
    try {
      for (String script : new String[] {"db/schema.sql", "db/demo.sql"})
        for (URL url : Collections.list(loader.getResources(script)))
          try (Reader r = new InputStreamReader(url.openStream(), StandardCharsets.UTF_8);
               Statement st = conn.createStatement()) {
            ScriptReader sr = new ScriptReader(r);
            for (String sql; (sql = sr.readStatement()) != null; )
              try {
                st.execute(sql);
              } catch (SQLException e) {
                // demo rows of a part whose tables (or schema) are not on this class path are skipped
                if (script.equals("db/schema.sql") ||
                    e.getErrorCode() != ErrorCode.TABLE_OR_VIEW_NOT_FOUND_1 &&
                    e.getErrorCode() != ErrorCode.TABLE_OR_VIEW_NOT_FOUND_DATABASE_EMPTY_1 &&
                    e.getErrorCode() != ErrorCode.SCHEMA_NOT_FOUND_1)
                  throw e;
              }
          }
    } catch (IOException e) {
      throw new SQLException(e);
    }
  }

  public boolean acceptsURL(String url) {
    return url != null && url.startsWith("jdbc:oracle:");
  }

  public DriverPropertyInfo[] getPropertyInfo(String url, Properties info) {
    return new DriverPropertyInfo[0];
  }

  /**
   * A fixed 1.0, unlike the vendor's driver, which reports its own release.
   */
  public int getMajorVersion() {
    return 1;
  }

  public int getMinorVersion() {
    return 0;
  }

  public boolean jdbcCompliant() {
    return false;
  }

  public Logger getParentLogger() throws SQLFeatureNotSupportedException {
    throw new SQLFeatureNotSupportedException();
  }
}
