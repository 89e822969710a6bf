package oracle.spatial.util;

import java.sql.Array;
import java.sql.Connection;
import java.sql.SQLException;
import java.sql.Struct;

import javax.naming.InitialContext;
import javax.naming.NamingException;
import javax.sql.DataSource;

import oracle.jdbc.OracleConnection;
import oracle.spatial.geometry.JGeometry;

/**
 * Looks up data sources by their JNDI names ("jdbc/X", in the web application's java:comp/env)
 * and hands out connections as OracleConnection.
 */
public class JDBCAdapter {
  private static Logger logger = Logger.getLogger("oracle.spatial.util.JDBCAdapter");

  /**
   * One data source for each name; a name that is not bound gives null in its place.
   */
  public static DataSource[] getDataSource(String[] jndiNames) {
    DataSource[] result = new DataSource[jndiNames.length];
    try {
      InitialContext ctx = new InitialContext();
      for (int i = 0; i < jndiNames.length; i++) {
        try {
          result[i] = (DataSource)ctx.lookup("java:comp/env/" + jndiNames[i]);
        } catch (NamingException e) {
          logger.error("Data source " + jndiNames[i] + " not found: " + e.getMessage());
        }
      }
    } catch (NamingException e) {
      logger.error(e);
    }
    return result;
  }

  public static OracleConnection getOracleConnection(Connection conn) throws SQLException {
    if (conn == null || conn instanceof OracleConnection)
      return (OracleConnection)conn;
    return conn.unwrap(OracleConnection.class);
  }

  public static void closeOracleConnection(OracleConnection conn) throws SQLException {
    if (conn != null)
      conn.close();
  }

  /**
   * A geometry column value, a java.sql.Struct of (gtype, srid, point, elem info, ordinates), as
   * a JGeometry; null stays null.
   */
  public static JGeometry getJGeometry(Object value) throws SQLException {
    if (value == null)
      return null;
    Object[] attrs = ((Struct)value).getAttributes();
    Object[] info = (Object[])((Array)attrs[3]).getArray();
    Object[] ords = (Object[])((Array)attrs[4]).getArray();
    int[] elemInfo = new int[info.length];
    for (int i = 0; i < info.length; i++)
      elemInfo[i] = ((Number)info[i]).intValue();
    double[] ordinates = new double[ords.length];
    for (int i = 0; i < ords.length; i++)
      ordinates[i] = ((Number)ords[i]).doubleValue();
    return new JGeometry(((Number)attrs[0]).intValue(),
                         attrs[1] == null ? 0 : ((Number)attrs[1]).intValue(), elemInfo, ordinates);
  }
}
