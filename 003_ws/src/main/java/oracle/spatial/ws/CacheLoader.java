package oracle.spatial.ws;

import java.sql.Connection;
import java.sql.SQLException;

import javax.sql.DataSource;

/**
 * Loads the WFS metadata caches through the admin data source.
 */
public class CacheLoader {

  /**
   * A connection from the given data source.
   */
  public static Connection getConnection(DataSource ds) throws SQLException {
    return ds.getConnection();
  }
}
