package oracle.spatial.geocoder.server;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Arrays;

import oracle.spatial.geocoder.util.Logger;

/**
 * Region level administrative area, resolved by its name or by its id.
 */
public class Region extends AdminArea {
  private static Logger log = Logger.getLogger("oracle.lbs.geocoder.server.Region");

  CountryProfile countryProfile = null;

  public Region(CountryProfile cp, String name) {
    countryProfile = cp;
    areaName = name;
  }

  /** Id-based form: resolve prefers the region's row in language lc. */
  public Region(CountryProfile cp, long regionId, int dca, String lc) {
    countryProfile = cp;
    areaId = regionId;
    this.dca = dca;
    languageCode = lc;
  }

  Region(CountryProfile cp, AdminArea aa) {
    countryProfile = cp;
    copyFromArea(aa);
  }

  public long getRegionId() {
    return areaId;
  }

  /**
   * The regions of that name, or the one with that id, from the admin area cache when the
   * profile caches regions, else from the area table; duplicates (same area id and dca) removed.
   * @return the matched regions, or null when there is neither a name nor an id
   */
  @Override
  public ArrayList resolve() {
    if (areaName == null && areaId < 0) {
      return null;
    }
    ArrayList areas = new ArrayList();
    if (countryProfile.regionIsCached()) {
      AdminAreaCache aac = countryProfile.getAdminAreaCache();
      if (areaName == null) {
        AdminArea a = aac.getAreaById(dca, areaId, languageCode);
        if (a != null) {
          areas.add(a);
        }
      }
      else {
        AdminArea[] aa = aac.getAreaByName(areaName, countryProfile.getRegionLevel());
        if (aa != null) {
          areas.addAll(Arrays.asList(aa));
        }
      }
    }
    else {
      areas = resolveInDB();
    }
    ArrayList result = new ArrayList();
    for (int i = 0; i < areas.size(); i++) {
      AdminArea a = (AdminArea) areas.get(i);
      boolean seen = false;
      for (int j = 0; j < result.size(); j++) {
        seen |= ((AdminArea) result.get(j)).areaId == a.areaId
            && ((AdminArea) result.get(j)).dca == a.dca;
      }
      if (!seen) {
        result.add(new Region(countryProfile, a));
      }
    }
    return result;
  }

  // by id the row in the requested language comes first, so it is the one kept
  private ArrayList resolveInDB() {
    ArrayList areas = new ArrayList();
    try {
      Connection conn = countryProfile.getConfig().getConnection();
      String where = areaName == null ? " WHERE AREA_ID = ?"
          : " WHERE COUNTRY_CODE_2 = ? AND ADMIN_LEVEL = ? AND AREA_NAME = ?";
      PreparedStatement ps = null;
      try {
        ps = conn.prepareStatement(AdminAreaCache.selectFrom(conn, countryProfile) + where);
        if (areaName == null) {
          ps.setLong(1, areaId);
        }
        else {
          ps.setString(1, countryProfile.getCountryCode2());
          ps.setInt(2, countryProfile.getRegionLevel());
          ps.setString(3, areaName);
        }
        ResultSet rs = ps.executeQuery();
        while (rs.next()) {
          AdminArea a = AdminAreaCache.readArea(rs);
          areas.add(areaName == null && a.languageCode.equals(languageCode) ? 0 : areas.size(), a);
        }
      }
      finally {
        AdminAreaCache.close(ps, conn, countryProfile, log);
      }
    }
    catch (SQLException e) {
      log.error(e);
    }
    return areas;
  }
}
