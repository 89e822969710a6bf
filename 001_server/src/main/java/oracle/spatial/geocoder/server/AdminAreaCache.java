package oracle.spatial.geocoder.server;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;

import oracle.spatial.geocoder.util.Logger;
import oracle.spatial.util.Util;

/**
 * The area rows of one country, read from its area table once and searched in memory.
 */
public class AdminAreaCache {
  private static Logger log = Logger.getLogger("oracle.lbs.geocoder.server.AdminAreaCache");

  private final ArrayList areas = new ArrayList();

  /** Loads every row of the profile's country. A failed load is logged and leaves the cache empty. */
  public AdminAreaCache(CountryProfile cp) {
    try {
      Connection conn = cp.getConfig().getConnection();
      PreparedStatement ps = null;
      try {
        ps = conn.prepareStatement(selectFrom(conn, cp) + " WHERE COUNTRY_CODE_2 = ?");
        ps.setString(1, cp.getCountryCode2());
        ResultSet rs = ps.executeQuery();
        while (rs.next()) {
          areas.add(readArea(rs));
        }
      }
      finally {
        close(ps, conn, cp, log);
      }
    }
    catch (SQLException e) {
      log.error(e);
    }
  }

  /** The row of that area in language lang, else its first row; null when there is none. */
  public AdminArea getAreaById(int dca, long id, String lang) {
    AdminArea found = null;
    for (int i = 0; i < areas.size(); i++) {
      AdminArea a = (AdminArea) areas.get(i);
      if (a.areaId == id && a.dca == dca) {
        if (a.languageCode.equals(lang)) {
          return a;
        }
        if (found == null) {
          found = a;
        }
      }
    }
    return found;
  }

  /** The rows with that area name at that admin level; null when there are none. */
  public AdminArea[] getAreaByName(String name, int level) {
    ArrayList found = new ArrayList();
    for (int i = 0; i < areas.size(); i++) {
      AdminArea a = (AdminArea) areas.get(i);
      if (a.adminLevel == level && a.areaName.equals(name)) {
        found.add(a);
      }
    }
    return found.isEmpty() ? null : (AdminArea[]) found.toArray(new AdminArea[0]);
  }

  /** "SELECT columns FROM table" in the column order that readArea reads. */
  static String selectFrom(Connection conn, CountryProfile cp) throws SQLException {
    return "SELECT AREA_ID,AREA_NAME,LANG_CODE,ADMIN_LEVEL,LEVEL1_AREA_ID,LEVEL2_AREA_ID,"
        + "LEVEL3_AREA_ID,LEVEL4_AREA_ID,LEVEL5_AREA_ID,LEVEL6_AREA_ID,LEVEL7_AREA_ID,"
        + "CENTER_LONG,CENTER_LAT,ROAD_SEGMENT_ID,POSTAL_CODE,COUNTRY_CODE_2,"
        + Util.enquoteNameSQLName(conn, cp.getPartitionKeyColumnName().toUpperCase())
        + ",REAL_NAME FROM " + Util.enquoteTableName(conn, cp.getAreaTableName().toUpperCase());
  }

  /**
   * Closes the statement, logging a failure to log, then hands the connection back when the
   * profile's connections are J2EE ones.
   */
  static void close(PreparedStatement ps, Connection conn, CountryProfile cp, Logger log)
      throws SQLException {
    if (ps != null) {
      try {
        ps.close();
      }
      catch (SQLException e) {
        log.error(e);
      }
    }
    if (cp.getConfig().connIsJ2EE) {
      cp.getConfig().release(conn);
    }
  }

  static AdminArea readArea(ResultSet rs) throws SQLException {
    AdminArea a = new AdminArea(rs.getLong(1), rs.getString(2), rs.getString(18),
                                rs.getString(3), rs.getInt(4), rs.getLong(14),
                                rs.getString(15), rs.getString(16), rs.getInt(17));
    a.setCenter(rs.getDouble(12), rs.getDouble(13));
    a.setParentAreaIds(rs.getLong(5), rs.getLong(6), rs.getLong(7), rs.getLong(8),
                       rs.getLong(9), rs.getLong(10), rs.getLong(11));
    return a;
  }
}
