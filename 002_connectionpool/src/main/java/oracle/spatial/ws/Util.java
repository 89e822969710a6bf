package oracle.spatial.ws;

import java.sql.ResultSet;
import java.sql.Statement;

/**
 * Quiet closing of JDBC resources: nulls are skipped and errors ignored.
 */
public class Util {
  public static void close(ResultSet rs) {
    try {
      if (rs != null)
        rs.close();
    } catch (Exception e) {
    }
  }

  public static void close(Statement st) {
    try {
      if (st != null)
        st.close();
    } catch (Exception e) {
    }
  }

  public static void close(ResultSet rs, Statement st) {
    close(rs);
    close(st);
  }
}
