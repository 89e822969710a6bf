package oracle.spatial.geocoder.server;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.util.ArrayList;

import oracle.spatial.geocoder.common.GeocoderAddress;
import oracle.spatial.geocoder.util.Logger;
import oracle.spatial.util.Util;

/**
 * Municipality level administrative area, resolved either by its id or by
 * its name and, optionally, the name of the region containing it.
 */
public class Municipality extends AdminArea {
  private static Logger log =
    Logger.getLogger("oracle.lbs.geocoder.server.Municipality");

  // a local copy of the profile for the associated country
  CountryProfile countryProfile = null;

  // the name of region containing the current municipality
  String                regionName = null;
  /**
   * -1 means the region id is unknown.
   */
  long                  regionId = -1;

  /**
   * When set, toAddress reports this settlement's center instead of the municipality's.
   */
  Settlement sameNameSettlement = null;
  
  // The constructors can be used with a numeric areaId or a string
  // areaName and an associated regionName.
  // Use the null value when the region name is not useful.
  public Municipality(CountryProfile cp, String name, String region) {
    countryProfile = cp;
    areaName = name;
    if (Road.stringsAreEqual(region, null) == true) {
      regionName = null;
    }
    else {
      regionName = region;
    }
  }

  public Municipality(CountryProfile cp, String name) {
    this.countryProfile = cp;
    this.areaName       = name;
  }


  public Municipality(CountryProfile cp, AdminArea aa) {
    // This must run first. It supplies dca, languageCode and the parent ids used by the region
    // lookup below.
    copyFromArea(aa);
    // A region level of 0 or less means the country has no regions, so regionName stays null.
    if (cp.getRegionLevel() > 0) {
      long regId = aa.getParentAreaId(cp.getRegionLevel());
      ArrayList matchedRegions = new Region(cp,regId,dca,languageCode).resolve();
      if (matchedRegions != null && matchedRegions.size() > 0) {
        regionName = ((AdminArea)matchedRegions.get(0)).getRealName();
      }
    }
    // Assigned after the lookup, which reads the region level from cp instead.
    countryProfile = cp;
  }

  public Municipality(CountryProfile cp, AdminArea aa, String region) {
    copyFromArea(aa);
    regionName = region;
    countryProfile = cp;
    // An explicitly given region name wins. Otherwise it is looked up from the area's own parent
    // id at the region level.
    if (Road.stringsAreEqual(region, null) == true) {
      if (cp.getRegionLevel() > 0) {
        long regId = getParentAreaId(cp.getRegionLevel());
        ArrayList matchedRegions = new Region(cp,regId,dca,languageCode).resolve();
        if (matchedRegions != null && matchedRegions.size() > 0) {
          regionName = ((Region)matchedRegions.get(0)).getRealName();
        }
      }
      else {
        regionName = null;
      }
    }
    else {
      regionName = region;
    }
  }

  /**
   * Id-based form. areaName stays null, so resolve works only from the id.
   */
  public Municipality(CountryProfile cp, long muniId, int dca, String lc) {
    this.countryProfile = cp;
    this.areaId = muniId;
    this.dca = dca;
    this.languageCode = lc;
  }

  public long getMunicipalityId() {
    return areaId;
  }

  /**
   * Overrides the isMunicipality() method defined in AdminArea
   * @return true - is a municipality
   */
  @Override
  public boolean isMunicipality() {
    return true;
  }

  /**
   * Creates and fills a GeocoderAddress object for the representative point
   * of the current municipality.
   * @param cp - the country profile providing the srid
   * @param pa - the input address
   * @return the filled GeocoderAddress
   */
  @Override
  public GeocoderAddress toAddress(CountryProfile cp, GeocoderAddress pa) {
    GeocoderAddress geoAddr = new GeocoderAddress();
    geoAddr.id = pa.id;
    geoAddr.municipality = realName;
    geoAddr.postalCode = postalCode;
    geoAddr.coordinates = new double[2];
    // When a settlement with the same name is attached, its center is reported and the settlement
    // field is filled. Otherwise the municipality's own center is used.
    if( sameNameSettlement != null )
    {
      geoAddr.coordinates[0] = sameNameSettlement.centerLongitude;
      geoAddr.coordinates[1] = sameNameSettlement.centerLatitude;
      geoAddr.settlement = realName;
    }
    else
    {
    geoAddr.coordinates[0] = centerLongitude;
    geoAddr.coordinates[1] = centerLatitude;
    }
    geoAddr.edgeId = roadSegmentId;
    geoAddr.country = countryCode2;
    geoAddr.dca = dca;
    geoAddr.side = 'L';
    geoAddr.builtUpArea = realName;
    geoAddr.order1 = regionName;
    geoAddr.errorMessage = new StringBuffer("???????????281C??");
    geoAddr.errorMessage.setCharAt(10, 'B');

    // if the postal code was not provided in the input address
    // or it matches then mark the postal code as matched
    if (Road.stringsAreEqual(pa.postalCode,"") == true
        || Road.stringsAreEqual(postalCode,pa.postalCode) == true
        || Road.stringsAreEqual(pa.postalCode,null) == true
        || Road.stringsAreEqual(postalCode,pa.fullPostalCode) == true) {
      geoAddr.errorMessage.setCharAt(15, 'P');
    }

    geoAddr.matchCode =Road.getMatchCode(geoAddr.errorMessage);
    geoAddr.matchMode = pa.matchMode;
    geoAddr.setInputVector(pa.getInputVector());
    // The srid comes from the profile argument, not from the stored countryProfile.
    geoAddr.srid = cp.getSridInt();
    return geoAddr;
  }

  /**
   * Resolve all municipalities using the (optional) municipality, region names
   * and ids contained by the Municipality object.
   * <br>
   * <br>All the matches are returned, with duplicates (same area id and dca)
   * removed. If an id was specified, only one object will be returned.
   * <br>
   * @return the matched areas, or null if nothing could be resolved
   */
  @Override
  public ArrayList resolve() {
    // check the areaId availability
    // return null for invalid values
    if (areaName == null && areaId < 0) {
      return null;
    }

    ArrayList muniArray = null;
    // get the municipalities by the preferred matching tool
    // by default resolveInDB is called.
    if (countryProfile.municipalityIsCached() == true) {
      muniArray = resolveInMemory();
    }
    else {
      muniArray = resolveInDB();
    }

    if (muniArray == null) {
      return null;
    }
    // check the result to eliminate the duplicated municipalities
    for (int i =0; i < muniArray.size(); i++) {
      for (int j = i + 1; j < muniArray.size(); j++) {
        if (((AdminArea)muniArray.get(i)).areaId ==
            ((AdminArea)muniArray.get(j)).areaId
            && ((AdminArea)muniArray.get(i)).dca ==
            ((AdminArea)muniArray.get(j)).dca) {
          // Removing index j shifts the next element into j, so j is stepped back to test that
          // element too. The earliest occurrence of each (areaId, dca) pair is kept and list order
          // is otherwise preserved.
          muniArray.remove(j);
          j--;
        }
      }
    }
    return muniArray;
  }

  // resolves the municipality using the admin area cache
  private ArrayList resolveInMemory() {
    AdminAreaCache aac = countryProfile.getAdminAreaCache();

    // matchedAreas are objects of type
    // AdminArea and NOT Municipality
    AdminArea matchedAreas[] = null;
    // if municipality areaId was provided resolve using areaId
    if (areaId > 0) {
      // Lookup by id yields a single element list holding the cached area of that id, dca and
      // language, or null when the cache has none.
      ArrayList al = new ArrayList(1);
      al.add(aac.getAreaById(dca,areaId, languageCode));
      return al.get(0) == null ? null : al;
    }
    int regLevel = countryProfile.getRegionLevel();
    // With a region name, only municipalities whose region-level parent id equals one of the named
    // regions are kept. The result may exceed muni.length when regions share a name.
    if (regionName != null && countryProfile.regionIsAllowed()) {
      matchedAreas = aac.getAreaByName(regionName,
                                       countryProfile.getRegionLevel());
      // An unknown region name gives null rather than a name-only match.
      if (matchedAreas == null || matchedAreas.length == 0) {
        return null;
      }
      AdminArea[] muni = aac.getAreaByName(areaName,
                                           countryProfile.
                                           getMunicipalityLevel());
      if (muni == null || muni.length == 0) {
        return null;
      }
      ArrayList al = new ArrayList(muni.length);
      for (int i = 0; i < matchedAreas.length; i++) {
        for (int j = 0; j < muni.length; j++) {
          if (matchedAreas[i].getAreaId() ==
              muni[j].getParentAreaId(regLevel)) {
            al.add(new Municipality(countryProfile,muni[j],
                                    matchedAreas[i].getRealName()));
          }
        }
      }
      return al;
    }
    else {
      AdminArea[] aa = aac.getAreaByName(areaName,
                                         countryProfile.
                                         getMunicipalityLevel());
      if (aa == null || aa.length == 0) {
        return null;
      }
      ArrayList al = new ArrayList(aa.length);
      for (int j = 0; j < aa.length; j++) {
        al.add(new Municipality(countryProfile,aa[j]));
			}
      return al;
    }
	}


  private ArrayList resolveByIdInDB() {

    Connection conn = null;
    PreparedStatement pstmt = null;
    ResultSet rs = null;
    String sql = null;
    String areaPartColName = null;
    int regLevel = countryProfile.getRegionLevel();
    ArrayList result = new ArrayList(1);
    AdminArea area = null;
    AdminArea tmpa = null;
    String areaTableName = null;

    try {
      // This first connection is used only to quote the table and partition column names. If
      // quoting fails, both names stay null and the method returns null.
      conn = countryProfile.getConfig().getConnection();
      areaPartColName = Util.enquoteNameSQLName(conn,countryProfile.
                                                getPartitionKeyColumnName().toUpperCase());
      areaTableName = Util.enquoteTableName(conn,countryProfile.getAreaTableName().toUpperCase());
    }
    catch (Exception e) {
      log.error(e);
    }
    finally {
      try {
        // Connections are released only when connIsJ2EE is set.
        if (conn != null && countryProfile.getConfig().connIsJ2EE) {
          countryProfile.getConfig().release(conn);
          conn = null;
        }
      }
      catch (Exception e) {
        log.error(e);
      }
    }
    
    if( areaTableName == null || areaPartColName == null)
      return null;
    
    // Column order is fixed. The result-set getters below rely on positions 1 to 18, with the
    // partition key column at 17 and REAL_NAME at 18.
    sql = "select AREA_ID,AREA_NAME,LANG_CODE,ADMIN_LEVEL,LEVEL1_AREA_ID,"
        + "LEVEL2_AREA_ID,LEVEL3_AREA_ID,LEVEL4_AREA_ID,LEVEL5_AREA_ID,"
        + "LEVEL6_AREA_ID,LEVEL7_AREA_ID,CENTER_LONG,CENTER_LAT,"
        + "ROAD_SEGMENT_ID,POSTAL_CODE,COUNTRY_CODE_2,"+areaPartColName
        + ",REAL_NAME FROM "
        + areaTableName + " WHERE area_id = :1";
    try {
      conn = countryProfile.getConfig().getConnection();
      pstmt = conn.prepareStatement(sql);
      pstmt.setLong(1, areaId);
      rs = pstmt.executeQuery();
      while (rs.next() != false) {
        tmpa = new AdminArea(rs.getLong(1), rs.getString(2),
                             rs.getString(18),
                             rs.getString(3), rs.getInt(4),
                             rs.getLong(14),
                             rs.getString(15),
                             rs.getString(16), rs.getInt(17));

        tmpa.setCenter(rs.getDouble(12), rs.getDouble(13));
        tmpa.setParentAreaIds(rs.getLong(5), rs.getLong(6), rs.getLong(7),
                              rs.getLong(8), rs.getLong(9), rs.getLong(10),
                              rs.getLong(11));
        // prefer the row in the requested language
        if (tmpa.getLangCode().equals(languageCode) == true) {
          area = tmpa;
          break;
        }
        else {
          area = tmpa;
        }
      } // end while
    }
    catch (Exception e) {
      log.error(e);
    }
    finally {
      if (rs != null) {
        try {
          rs.close();
          rs = null;
        }
        catch (Exception e) {
          log.error(e);
        }
      }
      if (pstmt != null) {
        try {
          pstmt.close();
          pstmt = null;
        }
        catch (Exception e) {
          log.error(e);
        }
      }
      if (conn != null && countryProfile.getConfig().connIsJ2EE) {
        try {
          countryProfile.getConfig().release(conn);
          conn = null;
        }
        catch (Exception e) {
          log.error(e);
        }
      }
    }
    conn = null;
    // no row for the id, or the query failed: nothing is resolved
    if (area == null) {
      return null;
    }
    Municipality mun = null;
    if (countryProfile.regionIsAllowed() == true) {
      // Only the region level parent id of the row is passed. The region name is taken from the
      // Region object built from that id.
      Region tmpReg = new Region(countryProfile,area.getParentAreaId(regLevel),dca,languageCode);
      mun = new Municipality(countryProfile,area,tmpReg.areaName);
    }
    else {
      mun = new Municipality(countryProfile,area,null);
    }
    result.add(mun);
    return result;
  }

  // localizes by searching the specified area name and region name in the database
  private ArrayList resolveInDB() {
    if (areaId > 0) {
      return resolveByIdInDB();
    }

    Connection conn = null;
    PreparedStatement pstmt = null;
    ResultSet rs = null;
    String sql = null;
    AdminArea area = null;
    int queryType = 0;
    String areaPartColName = null;
    int regLevel = countryProfile.getRegionLevel();
    int muniLevel = countryProfile.getMunicipalityLevel();
    String ccode = countryProfile.getCountryCode2();
    String areaTableName = null;

    try {
      conn = countryProfile.getConfig().getConnection();
      areaPartColName = Util.enquoteNameSQLName(conn,countryProfile.
                                                getPartitionKeyColumnName().toUpperCase());
      areaTableName = Util.enquoteTableName(conn,countryProfile.getAreaTableName().toUpperCase());
    }
    catch (Exception e) {
      log.error(e);
    }
    finally {
      try {
        if (conn != null && countryProfile.getConfig().connIsJ2EE) {
          countryProfile.getConfig().release(conn);
          conn = null;
        }
      }
      catch (Exception e) {
        log.error(e);
      }
    }
    
    if(areaTableName == null || areaPartColName == null)
      return null;
    
    if (regionName != null && countryProfile.regionIsAllowed()) {
      if (countryProfile.regionIsCached()) {
        // restrict the query to the ids of the matching regions
        ArrayList reg = new Region(countryProfile, regionName).resolve();
        // An unresolvable region name ends the search with null rather than falling back to a
        // name-only query.
        String regIds = null;
        if (reg != null && reg.size() > 0) {
          regIds = "(";
        }
        else {
          return null;
        }
        for (int i = 0; i < reg.size(); i++) {
          if (i == 0) {
            regIds += ((Region)reg.get(i)).getRegionId();
        }
          else {
            regIds += ("," + ((Region)reg.get(i)).getRegionId());
          }
        }
        regIds += ")";
        queryType = 2;
        // queryType 2 restricts by an IN list built from the ids of the cached regions. For
        // example, region ids 12 and 34 give "(12,34)". The ids are concatenated into the text, so
        // each distinct region set produces a different statement.
        sql = (
            "select " + "/*" + queryType + "*/" + " AREA_ID,AREA_NAME," +
            "LANG_CODE,ADMIN_LEVEL,LEVEL1_AREA_ID," +
            "LEVEL2_AREA_ID,LEVEL3_AREA_ID,LEVEL4_AREA_ID," +
            "LEVEL5_AREA_ID," +
            "LEVEL6_AREA_ID,LEVEL7_AREA_ID," +
            "CENTER_LONG,CENTER_LAT," +
            "ROAD_SEGMENT_ID,POSTAL_CODE,COUNTRY_CODE_2,"+areaPartColName+",REAL_NAME " +
            "FROM " + areaTableName + " WHERE COUNTRY_CODE_2= :1" + " AND admin_level= :2" +
            " AND area_name= :3" + " AND level" + regLevel + "_area_id IN " +
            regIds);

      }
      else {
        // join with the region rows of the same table
        queryType = 3;
        // queryType 3 joins the area table with itself. Alias b is the region row matched by name
        // and level, and alias a is the municipality whose region-level parent column points at
        // it.
        sql = (
            "select " + "/*" + queryType + "*/" + " a.AREA_ID,a.AREA_NAME," +
            "a.LANG_CODE,a.ADMIN_LEVEL,a.LEVEL1_AREA_ID," +
            "a.LEVEL2_AREA_ID,a.LEVEL3_AREA_ID,a.LEVEL4_AREA_ID," +
            "a.LEVEL5_AREA_ID," +
            "a.LEVEL6_AREA_ID,a.LEVEL7_AREA_ID," +
            "a.CENTER_LONG,a.CENTER_LAT," +
            "a.ROAD_SEGMENT_ID,a.POSTAL_CODE,a.COUNTRY_CODE_2,a."+areaPartColName+",a.REAL_NAME " +
            "FROM " + areaTableName + " a, " + areaTableName + " b " +
            " WHERE a.COUNTRY_CODE_2= :1" +
            " AND a.admin_level= :2" + " AND a.area_name= :3" +
            " AND a.level" + regLevel + "_area_id=b.area_id" +
            " AND b.COUNTRY_CODE_2= :4" + " AND b.admin_level= :5" +
            " AND b.area_name= :6" );
      }
    }
    else {
      queryType = 1;
      sql = (
          "select " + "/*" + queryType + "*/" + " AREA_ID,AREA_NAME," +
          "LANG_CODE,ADMIN_LEVEL,LEVEL1_AREA_ID," +
          "LEVEL2_AREA_ID," +
          "LEVEL3_AREA_ID,LEVEL4_AREA_ID,LEVEL5_AREA_ID," +
          "LEVEL6_AREA_ID,LEVEL7_AREA_ID," +
          "CENTER_LONG,CENTER_LAT,ROAD_SEGMENT_ID,POSTAL_CODE," +
          "COUNTRY_CODE_2,"+areaPartColName+",REAL_NAME " +
          "FROM " + areaTableName + " WHERE country_code_2= :1"
          + " AND admin_level= :2" + " AND area_name= :3");
    }
    ArrayList muniArray = new ArrayList();

    try {
      conn = countryProfile.getConfig().getConnection();
      pstmt = conn.prepareStatement(sql);
      // Bind positions must match the statement chosen above. Type 3 has six placeholders, and
      // types 1 and 2 have three. Any new query type needs its own case here.
      switch (queryType) {
        case 3:
          pstmt.setString(1, ccode);
          pstmt.setInt(2, muniLevel);
          pstmt.setString(3, areaName);
          pstmt.setString(4, ccode);
          pstmt.setInt(5, regLevel);
          pstmt.setString(6, regionName);
          break;
        case 2:
        case 1:
          pstmt.setString(1, ccode);
          pstmt.setInt(2, muniLevel);
          pstmt.setString(3, areaName);
          break;
      }
      rs = pstmt.executeQuery();
      while (rs.next() != false) {
        // Indices follow the select list. 12 and 13 are the center, 5 to 11 the parent ids per
        // level, 14 the road segment and 17 the partition key.
        area = new AdminArea(rs.getLong(1), rs.getString(2),
                             rs.getString(18),
                             rs.getString(3), rs.getInt(4),
                             rs.getLong(14),
                             rs.getString(15),
                             rs.getString(16), rs.getInt(17));
        area.setCenter(rs.getDouble(12), rs.getDouble(13));
        area.setParentAreaIds(rs.getLong(5), rs.getLong(6), rs.getLong(7),
                              rs.getLong(8), rs.getLong(9), rs.getLong(10),
                              rs.getLong(11));
        Municipality mun = null;
        // The caller's region name is stored as given, not the region's real name.
        if (regionName != null && countryProfile.regionIsAllowed()) {
          mun = new Municipality(countryProfile,area, regionName);
        }
        else {
          mun = new Municipality(countryProfile,area);
        }
        muniArray.add(mun);
      } // end while
    }
    catch (Exception e) {
      log.error(e);
      // a failed query resolves nothing; it is not an empty match
      muniArray = null;
    }
    finally {
      if (rs != null) {
        try {
          rs.close();
          rs = null;
        }
        catch (Exception e) {
          log.error(e);
        }
      }
      if (pstmt != null) {
        try {
          pstmt.close();
          pstmt = null;
        }
        catch (Exception e) {
          log.error(e);
        }
      }
      if (conn != null && countryProfile.getConfig().connIsJ2EE) {
        try {
          countryProfile.getConfig().release(conn);
          conn = null;
        }
        catch (Exception e) {
          log.error(e);
        }
      }
    }
    return muniArray;
  }
}
