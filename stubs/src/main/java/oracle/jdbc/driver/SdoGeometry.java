// A stand-in for the database vendor's JDBC driver, written for this project: it hands on to H2.
package oracle.jdbc.driver;

import java.io.Serializable;
import java.math.BigDecimal;
import java.sql.Array;
import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.SQLFeatureNotSupportedException;
import java.sql.Statement;
import java.sql.Struct;
import java.util.Map;

/**
 * An SDO_GEOMETRY value as the stand-in stores it (an H2 JAVA_OBJECT column) and hands it out: a
 * java.sql.Struct of (gtype, srid, point, elem info, ordinates), and the geometry functions of
 * the given SQL, registered with H2 by the driver.
 */
public class SdoGeometry implements Struct, Serializable {
  private final Object[] attributes;

  public SdoGeometry(Object gtype, Object srid, Object point, Object elemInfo, Object ordinates) {
    attributes = new Object[] { gtype, srid, point, elemInfo, ordinates };
  }

  public String getSQLTypeName() {
    return "MDSYS.SDO_GEOMETRY";
  }

  public Object[] getAttributes() {
    return attributes;
  }

  public Object[] getAttributes(Map<String, Class<?>> map) {
    return attributes;
  }

  /** SDO_GEOMETRY(gtype, srid, point, elem info, ordinates). */
  public static SdoGeometry geometry(BigDecimal gtype, BigDecimal srid, Object point,
                                     BigDecimal[] elemInfo, BigDecimal[] ordinates) {
    return new SdoGeometry(gtype, srid, point, new SdoArray(elemInfo), new SdoArray(ordinates));
  }

  /** SDO_ELEM_INFO_ARRAY(...) and SDO_ORDINATE_ARRAY(...): an H2 array, until SDO_GEOMETRY takes it. */
  public static BigDecimal[] array(BigDecimal... values) {
    return values;
  }

  /** SDO_FILTER(a, b): 'TRUE' where the bounding boxes of the two geometries meet. */
  public static String filter(Object a, Object b) throws SQLException {
    double[] p = box((SdoGeometry)a), q = box((SdoGeometry)b);
    return p[0] <= q[2] && q[0] <= p[2] && p[1] <= q[3] && q[1] <= p[3] ? "TRUE" : "FALSE";
  }

  /** SDO_TUNE.EXTENT_OF(table, column): the bounding rectangle of the column's geometries. */
  public static SdoGeometry extentOf(Connection conn, String table, String column) throws SQLException {
    double[] ext = null;
    int srid = 0;
    try (Statement st = conn.createStatement();
         ResultSet rs = st.executeQuery("SELECT " + column + " FROM " + table)) {
      while (rs.next()) {
        SdoGeometry g = (SdoGeometry)rs.getObject(1);
        if (g == null)
          continue;
        double[] b = box(g);
        ext = ext == null ? b : new double[] { Math.min(ext[0], b[0]), Math.min(ext[1], b[1]),
                                               Math.max(ext[2], b[2]), Math.max(ext[3], b[3]) };
        srid = g.attributes[1] == null ? 0 : ((Number)g.attributes[1]).intValue();
      }
    }
    if (ext == null)
      return null;
    return geometry(new BigDecimal(2003), new BigDecimal(srid), null,
                    decimals(new double[] { 1, 1003, 3 }), decimals(ext));
  }

  private static BigDecimal[] decimals(double[] d) {
    BigDecimal[] r = new BigDecimal[d.length];
    for (int i = 0; i < d.length; i++)
      r[i] = BigDecimal.valueOf(d[i]);
    return r;
  }

  /** minX, minY, maxX, maxY over the first two ordinates of each vertex. */
  private static double[] box(SdoGeometry g) throws SQLException {
    int dims = ((Number)g.attributes[0]).intValue() / 1000;
    Object[] ords = (Object[])((Array)g.attributes[4]).getArray();
    double[] b = { Double.MAX_VALUE, Double.MAX_VALUE, -Double.MAX_VALUE, -Double.MAX_VALUE };
    for (int i = 0; i + 1 < ords.length; i += dims) {
      double x = ((Number)ords[i]).doubleValue(), y = ((Number)ords[i + 1]).doubleValue();
      b = new double[] { Math.min(b[0], x), Math.min(b[1], y), Math.max(b[2], x), Math.max(b[3], y) };
    }
    return b;
  }

  /** A VARRAY of numbers: SDO_ELEM_INFO_ARRAY or SDO_ORDINATE_ARRAY. */
  public static class SdoArray implements Array, Serializable {
    private final Object[] values;

    SdoArray(Object[] values) {
      this.values = values;
    }

    public Object getArray() {
      return values;
    }

    public String getBaseTypeName() {
      return "NUMBER";
    }

    public int getBaseType() {
      return java.sql.Types.NUMERIC;
    }

    public void free() {
    }

    public Object getArray(Map<String, Class<?>> map) throws SQLException {
      throw new SQLFeatureNotSupportedException();
    }

    public Object getArray(long index, int count) throws SQLException {
      throw new SQLFeatureNotSupportedException();
    }

    public Object getArray(long index, int count, Map<String, Class<?>> map) throws SQLException {
      throw new SQLFeatureNotSupportedException();
    }

    public ResultSet getResultSet() throws SQLException {
      throw new SQLFeatureNotSupportedException();
    }

    public ResultSet getResultSet(Map<String, Class<?>> map) throws SQLException {
      throw new SQLFeatureNotSupportedException();
    }

    public ResultSet getResultSet(long index, int count) throws SQLException {
      throw new SQLFeatureNotSupportedException();
    }

    public ResultSet getResultSet(long index, int count, Map<String, Class<?>> map) throws SQLException {
      throw new SQLFeatureNotSupportedException();
    }
  }
}
