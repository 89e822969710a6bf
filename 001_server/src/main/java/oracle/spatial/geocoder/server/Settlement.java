/*
 * Resolves a settlement name or id into candidate areas, and turns a resolved settlement into a
 * GeocoderAddress. A settlement is an area at the country profile's settlement level, and it can
 * be narrowed by municipality and region names. resolve() uses the profile's AdminAreaCache when
 * settlements are cached. Otherwise it builds one of several SQL queries over the area table,
 * joined or filtered by parent levels, and runs an exact match or a text-index match. When the
 * profile treats settlements as cities, both paths may return Municipality objects next to
 * Settlement objects, and same-named pairs are merged. The database path falls back to resolving
 * the municipality when nothing is found and records that in foundSettlement. toAddress then
 * copies one candidate's fields and sets match markers that depend on the input address.
 */
package oracle.spatial.geocoder.server;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Hashtable;

import oracle.spatial.geocoder.common.GeocoderAddress;
import oracle.spatial.geocoder.util.Logger;
import oracle.spatial.util.Util;

public class Settlement extends AdminArea
{
  /**
   * Shared by all instances; query failures are logged here and the methods carry on, returning
   * null or the rows read so far.
   */
  private static Logger log = Logger.getLogger("oracle.lbs.geocoder.server.Settlement");
  /**
   * Supplies the admin levels, caching flags and database config that every resolve path and
   * toAddress read.
   */
  CountryProfile countryProfile = null;
  /**
   * Optional qualifiers from the input. When set, they restrict candidates to areas whose parent
   * at the municipality or region level carries that name.
   */
  String municipalityName = null;
  String regionName = null;
  long   regionId = -1;

  private boolean foundSettlement = true; // false when resolving fell back to the municipality

  /**
   * Name-based constructor. Qualifiers that Road.stringsAreEqual treats as equal to null are
   * stored as null, so the resolve paths can test them with a plain null check.
   */
  public Settlement(CountryProfile countryProfile,
                    String _areaName, String municipalityName,
                    String regionName)
  {
    this.countryProfile = countryProfile;
    this.areaName = _areaName;
    if (Road.stringsAreEqual(municipalityName, null))
      this.municipalityName = null;
    else this.municipalityName = municipalityName;
    if (Road.stringsAreEqual(regionName, null))
      this.regionName = null;
    else this.regionName = regionName;

  }

  /**
   * Same as the three-name form, but regionName stays null, so resolution is never restricted by
   * region.
   */
  public Settlement(CountryProfile countryProfile,
                    String _areaName, String municipalityName)
  {
    this.countryProfile = countryProfile;
    this.areaName = _areaName;
    this.municipalityName = municipalityName;
    if (Road.stringsAreEqual(municipalityName, null))
      this.municipalityName = null;
    else this.municipalityName = municipalityName;
  }

  /**
   * Name only: both qualifiers stay null, so resolveInDB takes the queryLevel 2 branch, or
   * resolveInMemory searches by name alone.
   */
  public Settlement(CountryProfile countryProfile, String areaName) {
    this.countryProfile = countryProfile;
    this.areaName = areaName;
  }
  
  /**
   * Wraps an area that has already been resolved. When the profile has a region level above 0,
   * regionName is filled from the first area that Region.resolve returns for the region-level
   * parent id, and is null when none is returned.
   */
  public Settlement(CountryProfile countryProfile, AdminArea area)
  {
    this.copyFromArea(area);

    if (countryProfile.getRegionLevel() > 0) {
      long rId = area.getParentAreaId(countryProfile.getRegionLevel());
      // The lookup uses the parameter rather than the field, because the field is only assigned
      // below.
      Region reg = new Region(countryProfile,rId,this.dca,this.languageCode);
      ArrayList rids = reg.resolve();
      if (rids != null && rids.size() > 0) {
        Region tmpReg = (Region)rids.get(0);

        this.regionName = tmpReg.getRealName();
      }
      else this.regionName = null;
    }
    this.countryProfile = countryProfile;
  }

  /**
   * Wraps a resolved area with known qualifiers. A region name is only looked up when none was
   * passed. The lookup uses this area's region-level parent id and keeps the first resolved
   * region's real name.
   */
  public Settlement(CountryProfile countryProfile, AdminArea area,
                    String municipalityName, String regionName)
  {
    this.copyFromArea(area);
    if (Road.stringsAreEqual(municipalityName, null))
      this.municipalityName = null;
    else this.municipalityName = municipalityName;

    if (Road.stringsAreEqual(regionName, null)) {
      if (countryProfile.getRegionLevel() > 0) {
        long rId = this.getParentAreaId(countryProfile.getRegionLevel());
        Region reg = new Region(countryProfile,rId,this.dca,this.languageCode);
        ArrayList rids = reg.resolve();
        if (rids != null && rids.size() > 0) {
          Region tmpReg = (Region)rids.get(0);

          this.regionName = tmpReg.getRealName();
        }
      }
      else this.regionName = null;
    }
    else this.regionName = regionName;
    this.countryProfile = countryProfile;
  }
  
  /**
   * Id-based constructor. Because areaId is positive, resolveInMemory and resolveInDB both take
   * their id lookup branches and ignore the names.
   */
  public Settlement(CountryProfile countryProfile,long id, int dca, String langCode)
  {
    this.countryProfile = countryProfile;
    this.areaId = id;
    this.dca = dca;
    this.languageCode = langCode;
  }

  public boolean isSettlement()
  {
    return true;
  }
  
  /**
   * Builds one result address from this area. Coordinates are stored as longitude then latitude,
   * and the side is always 'L'. The municipality is only reported when the profile allows
   * municipalities and treats settlements as cities. The srid comes from the profile argument,
   * while the flags come from this object's own profile.
   */
  public GeocoderAddress toAddress(CountryProfile profile,
                                   GeocoderAddress inputAddress)
  {
    GeocoderAddress ga = new GeocoderAddress();

    ga.id = inputAddress.id;
    ga.postalCode = this.postalCode;
    ga.coordinates = new double[2];
    ga.coordinates[0] = this.centerLongitude;
    ga.coordinates[1] = this.centerLatitude;
    ga.edgeId = this.roadSegmentId;
    ga.country = this.countryCode2;
    ga.dca = this.dca;
    ga.side = 'L';
    ga.settlement = this.realName;
    if (countryProfile.municipalityIsAllowed() && countryProfile.treatSettlementAsCity())
    {
      ga.municipality = this.municipalityName;
    }
    // With an input sub-area and a known municipality, the levels shift: the municipality fills
    // builtUpArea and this settlement becomes the sub-area. Otherwise the settlement itself is the
    // built-up area.
    if (this.municipalityName != null && countryProfile.municipalityIsAllowed() &&
        !Road.stringsAreEqual(inputAddress.subArea, null))
    {
      // input has a sub area: the municipality becomes the built-up area
      ga.builtUpArea = this.municipalityName;
      ga.subArea = this.realName;
    }
    else
    {
      ga.builtUpArea = this.realName;
    }
    ga.order1 = this.regionName;
    // Template of per-component match markers. Only positions 10 and 15 are changed below, and
    // everything else stays as in the template.
    String master = "???????????281C??";
    ga.errorMessage = new StringBuffer(master);
    // The settlement marker is set when the input names no settlement, or when it names this
    // area's areaName ignoring case (the comparison does not use realName).
    if (Road.stringsAreEqual(null, inputAddress.getSettlement()) ||
        areaName.equalsIgnoreCase(inputAddress.getSettlement()))
    {
      ga.errorMessage.setCharAt(10, 'B'); // settlement name
    }
    // The postal marker is set when the input postal code is empty or null, or when this area's
    // code equals the input postal code or the input full postal code.
    if (Road.stringsAreEqual(inputAddress.postalCode, "") ||
        Road.stringsAreEqual(this.postalCode, inputAddress.postalCode) ||
        Road.stringsAreEqual(inputAddress.postalCode, null) ||
        Road.stringsAreEqual(this.postalCode, inputAddress.fullPostalCode))
    {
      ga.errorMessage.setCharAt(15, 'P'); // P - Postal code
    }
    // The numeric match code is derived from the finished marker string, so both markers must be
    // set before this call.
    ga.matchCode = Road.getMatchCode(ga.errorMessage);
    ga.matchMode = inputAddress.matchMode;
    ga.setInputVector(inputAddress.getInputVector());
    ga.srid = profile.getSridInt();
    return ga;
  }

  /**
   * Strict resolution: an exact name match, with same-named municipalities folded in rather than
   * kept next to their settlements.
   */
  public ArrayList resolve()
  {
    return this.resolve(false,false);
  }

  /**
   * Returns a list of Settlement and possibly Municipality objects, or null. The list is null when
   * there is neither a name nor an id, when the cache finds nothing, or when a DB query could not
   * be built. permissive turns on text-index matching where the profile supports it. matchAll
   * keeps settlements that share a name with their municipality.
   */
  public ArrayList resolve( boolean permissive,boolean matchAll)
  {
    ArrayList list = null;

    if (this.areaName == null && this.areaId < 0) {
      return null;
    }

    // Cached profiles never reach the municipality fallback below, so foundSettlement only changes
    // on the database path.
    if (countryProfile.settlementIsCached()) {
      list = resolveInMemory();
    }
    else {
      list = resolveInDB(permissive,matchAll);
      // An empty DB result with both a settlement and a municipality name retries at the
      // municipality level. That result is returned as it is, skipping the duplicate removal
      // below, and foundSettlement stays false for the rest of this object's life.
      if ((list == null || list.size() == 0) && this.areaName != null &&
          this.municipalityName != null)
        {
        foundSettlement = false;
        Municipality mun = new Municipality(this.countryProfile, this.municipalityName,
                                            this.regionName);
        return(mun.resolve());
      }
    }
    if (list == null) return null;
    // remove duplicates
    for (int i=0; i<list.size(); i++) {
      for (int j=i+1; j<list.size(); j++) {
        if (((AdminArea) list.get(i)).areaId == ((AdminArea) list.get(j)).areaId &&
            ((AdminArea) list.get(i)).dca == ((AdminArea) list.get(j)).dca &&
            ((AdminArea) list.get(i)).languageCode.
            equalsIgnoreCase(((AdminArea) list.get(j)).languageCode)) {
          list.remove(j);
          // remove shifts later entries left, so j is stepped back to re-examine the entry that
          // moved into position j.
          j--;
        }
      }
    }
    return (list);
  }

  /**
   * Resolves from the profile's AdminAreaCache without SQL. Regions, municipalities and
   * settlements are looked up by name at their levels, and each settlement is kept when its parent
   * ids at those levels match one of the found areas.
   */
  private ArrayList resolveInMemory()
  {
    ArrayList resultList = new ArrayList(2);
    AdminAreaCache cache = countryProfile.getAdminAreaCache();
    AdminArea newArea = null;

    // An id lookup returns a one-entry list holding the cached area of this dca, id and language,
    // or null when the cache has none.
    if (this.areaId > 0) {
      newArea = cache.getAreaById(this.dca,this.areaId,this.languageCode);
      if (newArea == null) return null;
      resultList.add(newArea);
      return (resultList);
    }
    // settlementLevel is read but the cache lookups below pass the level from the profile again.
    int regionLevel = countryProfile.getRegionLevel();
    int municipalityLevel = countryProfile.getMunicipalityLevel();
    int settlementLevel = countryProfile.getSettlementLevel();
    AdminArea[] regions = null;
    AdminArea[] municipalities = null;
    AdminArea[] settlements = null;
    boolean settlementIsCity = false;
    // A named region or municipality that the cache cannot find ends the search with null. A
    // qualifier that does not exist means no settlement can match.
    if (this.regionName != null && countryProfile.regionIsAllowed()) {
      regions = cache.getAreaByName(this.regionName, countryProfile.getRegionLevel());
      if (regions == null || regions.length == 0) return null;
    }
    if (this.municipalityName != null) {
      municipalities = cache.getAreaByName(this.municipalityName,
                                           countryProfile.getMunicipalityLevel());

      if (municipalities == null || municipalities.length == 0)
        return null;
    }

    // With no municipality given and settlements treated as cities, the settlement name is also
    // tried as a municipality name. Any hit makes settlementIsCity true, which triggers the merge
    // after the loop.
    if (this.municipalityName == null &&
        countryProfile.treatSettlementAsCity()) {
      municipalities = cache.getAreaByName(this.areaName,
                                           countryProfile.getMunicipalityLevel());
      if (municipalities != null && municipalities.length == 0) municipalities = null;
      if (municipalities != null) {
        settlementIsCity = true;
      }
    }
    // The && binds tighter than ||, so the test below reads: some municipality was found, or
    // settlements is non-empty.
    settlements = cache.getAreaByName(this.areaName,
                                         countryProfile.getSettlementLevel());
    if (municipalities != null || settlements != null && settlements.length != 0) {
      // Only the city interpretation matched, so each municipality is returned as a Municipality
      // with the requested region name and the settlement loop is skipped.
      if (settlements == null) {
        // the municipality name is the same as settlement name, so use the
        // municipality list
        for (int j = 0; j < municipalities.length; j++) {
          Municipality mun = new Municipality(this.countryProfile,municipalities[j], this.regionName);
          resultList.add(mun);
        }
        return resultList;
      }
      for (int i = 0; i < settlements.length; i++)
      {
        // With no qualifiers, every settlement of that name is a candidate.
        if (municipalities == null && regions == null) {
          Settlement set = new Settlement(this.countryProfile,settlements[i]);
          resultList.add(set);
        }
        else if (municipalities != null) {
          for (int j = 0; j < municipalities.length; j++) {
            // With a municipality list, a settlement is kept for each municipality that is its
            // parent at the municipality level, and for each matching region as well when regions
            // are given. For example, a settlement with two region matches is added twice; the
            // duplicate pass in resolve removes repeats with the same id, dca and language.
            if (municipalities[j].getAreaId() ==
                settlements[i].getParentAreaId(municipalityLevel)) {
              if (regions != null) {
                for (int k = 0; k < regions.length; k++) {
                  if (regions[k].getAreaId() ==
                      settlements[i].getParentAreaId(regionLevel)) {
                    Settlement set = new Settlement(this.countryProfile,
                      settlements[i], municipalities[j].getRealName(), this.regionName);
                    resultList.add(set);
                  }
                }
              }
              else {
                Settlement set = new Settlement(this.countryProfile,
                  settlements[i], municipalities[j].getRealName(), null);
                resultList.add(set);
              }
            }
          }
        }
        else { // regions != null
          // Only a region was given, so the settlement's region-level parent id must be one of the
          // found regions.
          for (int j = 0; j < regions.length; j++) {
            if (regions[j].getAreaId() ==
                settlements[i].getParentAreaId(regionLevel)) {
              Settlement set = new Settlement(this.countryProfile, settlements[i], null, this.regionName);
              resultList.add(set);
            }
          }
        }
      }
      // resultList holds Settlements and the municipalities added below, which the cast skips. A
      // settlement named like the municipality it lies in, in the same language, is removed. That
      // municipality is then added once per id:dca key after the loop. A municipality with no
      // settlement in the list is added as it is found.
      if (settlementIsCity) { // resultList must not have duplicates of municipality
        ArrayList munList = new ArrayList();
        // Keys are built as areaId + ":" + dca, for example "42:3". A municipality with two
        // same-named settlements therefore gets queued once.
        Hashtable queuedMunKeys = new Hashtable();

        for (int i = 0; i < municipalities.length; i++) {
          boolean found = false;
          for (int j=0; j < resultList.size(); j++) {
             // Municipality entries added earlier in this loop are skipped. Only Settlement
             // entries count as lying inside a municipality.
             if (!(resultList.get(j) instanceof Settlement)) continue;
             Settlement set = (Settlement)resultList.get(j);

             if (set.getParentAreaId(municipalityLevel) ==
                 municipalities[i].getAreaId()) {
               found = true;
               // The name comparison is case-sensitive, while the language comparison ignores
               // case.
               if (set.getRealName().equals(municipalities[i].getRealName()) &&
                   set.languageCode.equalsIgnoreCase(municipalities[i].getLangCode())) {
                 resultList.remove(j);
                 // after removal moves each element to the left by 1 position.
                 // so j needs to be adjusted.
                 j--;
                 if (queuedMunKeys.get(municipalities[i].getAreaId() + ":" +
                                  municipalities[i].getDca()) ==
                     null) {
                   Municipality mun = new Municipality(this.countryProfile,municipalities[i],this.regionName);
                   munList.add(mun);
                   queuedMunKeys.put(
                       municipalities[i].getAreaId() + ":" +
                       municipalities[i].getDca(), "");
                 }
                }
              }
            }
            // No settlement lies in this municipality, so the municipality is added directly as
            // its own candidate.
            if (!found) {
              Municipality mun = new Municipality(this.countryProfile,municipalities[i], this.regionName);
              resultList.add(mun);
            }
          }
          // add all the municipalities
          resultList.addAll(munList);
        }
      }
    else return null;
    return(resultList);
  }

  /**
   * Loads the single area row for this.areaId and wraps it as a Settlement with its municipality
   * or region name filled in. Returns a one-entry list, or null when the names cannot be enquoted
   * or no row is read.
   */
  private ArrayList resolveByIdInDB()
  {
    AdminArea          retAdminArea = null;
    String            query;
    String            areaTableName = null;
    String			  colName = null;
    Connection        conn = null;
    PreparedStatement pstmt = null;

    ResultSet         rset = null;


    int regionLevel = countryProfile.getRegionLevel();
    int municipalityLevel = countryProfile.getMunicipalityLevel();

    ArrayList resultList = new ArrayList(1);

    // A first connection is only used to enquote the partition-key column and the table name. It
    // is released in the J2EE case before the query opens its own connection.
    try {
      conn = countryProfile.getConfig().getConnection();
      colName = Util.enquoteNameSQLName(conn, countryProfile.getPartitionKeyColumnName().toUpperCase());
      areaTableName = Util.enquoteTableName(conn,countryProfile.getAreaTableName().toUpperCase());
    }
    catch (Exception ex) {
      log.error(ex);
    }
    finally {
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

    // Either name stays null when enquoting throws, and no query is attempted in that case.
    if( (areaTableName == null) || (colName == null) ){
    	return null;
    }

    // The column order fixes the getXxx positions used below: 1 is the id, 2 the name, 3 the
    // language, 4 the admin level, 5 to 11 the level 1 to 7 parent ids, 12 and 13 the center, 14
    // the road segment, 15 the postal code, 16 the country, 17 the partition key and 18 the real
    // name.
    query = "select /*1*/ AREA_ID,AREA_NAME,LANG_CODE,ADMIN_LEVEL,LEVEL1_AREA_ID,LEVEL2_AREA_ID," +
    "LEVEL3_AREA_ID,LEVEL4_AREA_ID,LEVEL5_AREA_ID,LEVEL6_AREA_ID,LEVEL7_AREA_ID,CENTER_LONG," +
      "CENTER_LAT,ROAD_SEGMENT_ID,POSTAL_CODE,COUNTRY_CODE_2,"+colName+",REAL_NAME from " + areaTableName + " WHERE area_id= ?";

    try {
      conn = countryProfile.getConfig().getConnection();
      
      pstmt = conn.prepareStatement(query);
      pstmt.setLong(1,this.areaId);

      rset = pstmt.executeQuery();
      // Several rows can share the id, one per language. The row in this object's language
      // (compared case-sensitively) wins and stops the loop. Otherwise the last row read is kept.
      while (rset.next())
      {
        AdminArea newArea = new AdminArea(rset.getLong(1), rset.getString(2),rset.getString(18),
                               rset.getString(3),rset.getInt(4),
                               rset.getLong(14),rset.getString(15),
                               rset.getString(16),rset.getInt(17));
        newArea.setCenter(rset.getDouble(12), rset.getDouble(13));
        newArea.setParentAreaIds(rset.getLong(5), rset.getLong(6),
                                 rset.getLong(7), rset.getLong(8),
                                 rset.getLong(9), rset.getLong(10),
                                 rset.getLong(11));
        if (newArea.getLangCode().equals(this.languageCode)) {
          retAdminArea  = newArea;
          break;
        }
        else retAdminArea = newArea;
      }

      // Closed here on success and set to null, so the finally block below skips them. On an
      // exception, the finally block closes whatever is still open.
      if (rset != null) {
        try {
          rset.close();
          rset = null;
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
    }
    catch (Exception ex)
    {
      log.error(ex);
    }
    finally
    {
      if (rset != null) {
        try {
          rset.close();
          rset = null;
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
    // no row for the id, or the query failed: nothing is resolved
    if (retAdminArea == null) return null;
    Settlement set = null;
    // The name context is filled in the profile's priority: a resolved municipality (which also
    // supplies its regionName), else a region from the region-level parent id, else none.
    if (countryProfile.municipalityIsAllowed()) {
      long muLevelId = retAdminArea.getParentAreaId(municipalityLevel);
      Municipality mun = new Municipality(countryProfile,muLevelId,this.dca,this.languageCode);
      ArrayList muns = mun.resolve();
      // When the municipality resolves, its data replaces the id-only object, so the areaName and
      // regionName passed on come from the resolved area.
      if (muns != null && muns.size() > 0)
        mun.copyFromArea((AdminArea) muns.get(0));
      set = new Settlement(countryProfile,retAdminArea,mun.areaName,mun.regionName);
    }
    else if (countryProfile.regionIsAllowed()) {
      long rLevelId = retAdminArea.getParentAreaId(regionLevel);
      Region reg = new Region(countryProfile,rLevelId,this.dca,this.languageCode);
      set = new Settlement(countryProfile,retAdminArea,null,reg.areaName);
    }
    else {
      set = new Settlement(countryProfile,retAdminArea,null,null);
    }
    resultList.add(set);
    return(resultList);
  }
   
  /**
   * Builds and runs one of several settlement queries. queryLevel records the query shape so the
   * switch below binds the matching parameters. Cached parents are first resolved in memory into
   * an IN list of ids; uncached parents are matched through self-joins of the area table on the
   * name at each level.
   */
  private ArrayList resolveInDB( boolean permissive, boolean matchAll)
  {
    // An id short-circuits all name matching.
    if (this.areaId > 0) {
      return(resolveByIdInDB());
    }
    String            query;
    String            hintStr;
    String            hintStrA;
    String            selectStrItems;
    String            areaTableName = null;
    String			  colName = null;
    Connection        conn = null;
    PreparedStatement pstmt = null;

    ResultSet         rset = null;
    ArrayList         resultMun = null;
    ArrayList         resultRegion = null;
    String            compositeQueryStr = "(";
    int queryLevel = 0;
    int  regionLevel =  countryProfile.getRegionLevel();
    int  municipalityLevel = countryProfile.getMunicipalityLevel();
    int  settlementLevel = countryProfile.getSettlementLevel();
    String             countryCode = countryProfile.getCountryCode2();
    try {
      conn = countryProfile.getConfig().getConnection();
      colName = Util.enquoteNameSQLName(conn, countryProfile.getPartitionKeyColumnName().toUpperCase());
      areaTableName = Util.enquoteTableName(conn,countryProfile.getAreaTableName().toUpperCase());
    }
    catch (Exception ex) {
      log.error(ex);
    }
    finally {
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

    if( (areaTableName == null) || (colName == null) ){
    	return null;
    }

    selectStrItems = "AREA_ID,AREA_NAME,LANG_CODE,ADMIN_LEVEL,LEVEL1_AREA_ID,LEVEL2_AREA_ID," +
      "LEVEL3_AREA_ID,LEVEL4_AREA_ID,LEVEL5_AREA_ID,LEVEL6_AREA_ID,LEVEL7_AREA_ID,CENTER_LONG," +
      "CENTER_LAT,ROAD_SEGMENT_ID,POSTAL_CODE,COUNTRY_CODE_2,"+colName+",REAL_NAME FROM "+areaTableName;

    // Text-index hints for the permissive queries, one for the unaliased table and one for the
    // alias a used in the joins.
    hintStr = " /*+ domain_index_filter("+ areaTableName+" CTXIDX" + countryProfile.getTableSuffix() + "_AREA_NAME) */ ";
    hintStrA = " /*+ domain_index_filter(a CTXIDX" + countryProfile.getTableSuffix() + "_AREA_NAME) */ ";
    ArrayList settlementList = new ArrayList();
    ArrayList municipalityList = new ArrayList();
    // Levels are written into the SQL as literals. For example, settlement level 4 and
    // municipality level 3 give "(3,4)" when the name may also denote a city, and "(4)" otherwise.
    String administrative_levels = "(" + settlementLevel + ")";
    if (this.municipalityName == null &&
        countryProfile.treatSettlementAsCity()) {
      // the settlement can be a city too if not found as a settlement
      administrative_levels = "(" + municipalityLevel + "," + settlementLevel +
          ")";
    }

    // No usable region and no municipality: the match is on the name within the country only
    // (queryLevel 2).
    if ((this.regionName == null || !countryProfile.regionIsAllowed()) &&
        this.municipalityName == null) {
      // When the cached municipalities already contain this name, they are kept in
      // municipalityList for the merge below, and the query is narrowed back to settlement rows
      // only.
      if (countryProfile.treatSettlementAsCity() &&
          countryProfile.municipalityIsCached()) {
        // SETTLEMENT IS DEFINED BY MUNICIPALITY WITH THE SAME NAME
        // SO WE FIRST CHECK TO MAKE SURE THAT A MUNICIPALITY NAME
        // MATCHES THIS NAME
        municipalityList = new Municipality(this.countryProfile, this.areaName).resolve();
        if (municipalityList != null && municipalityList.size() > 0) {
          administrative_levels = "(" + settlementLevel + ")";
        }
      }
      queryLevel = 2;
      if (countryProfile.useContextCity() && permissive) {
        // score(1) is added after REAL_NAME as a 19th column, so positions 1 to 18 read below are
        // the same in both forms. The outer query keeps rows scoring above 80, best first.
        selectStrItems = selectStrItems.replace("REAL_NAME FROM",
                                                "REAL_NAME, score(1) FROM");
        query = "SELECT * FROM (SELECT " +
                    hintStr +
                    selectStrItems +
                    " WHERE country_code_2= :1" +
                    " AND admin_level IN " + administrative_levels +
                    " AND CONTAINS(area_name, 'NDATA(area_name, '||:2||') ',1)>0" +
                    " ORDER BY score(1) DESC) " + "WHERE score(1) > 80";
      }
      else
        query = "SELECT " + selectStrItems + " WHERE country_code_2= :1" +
                      " AND admin_level IN " + administrative_levels +
                      " AND area_name= :2";
    }
    else if (this.regionName != null && countryProfile.regionIsAllowed()) {
      if (this.municipalityName == null) {
        // Cached regions are turned into a literal IN list. For example, regions with ids 11 and
        // 12 give "(11,12)". When no region resolves, null is returned, because nothing can match
        // and "()" would not be valid SQL.
        if (countryProfile.regionIsCached()) {
          resultRegion = new Region(this.countryProfile, this.regionName).resolve();
          compositeQueryStr = "(";
          if (resultRegion == null || resultRegion.size() == 0) return null;
          for (int i = 0; i < resultRegion.size(); i++) {
            if (i == 0)
              compositeQueryStr += ((Region) resultRegion.get(i)).getRegionId();
            else
              compositeQueryStr +=
                  "," + ((Region) resultRegion.get(i)).getRegionId();
          }
          compositeQueryStr += ")";
          // Same city check as above, but limited to the named region.
          if (countryProfile.treatSettlementAsCity() &&
              countryProfile.municipalityIsCached()) {
            municipalityList = new Municipality(this.countryProfile, this.areaName,
                                         this.regionName).resolve();
            if (municipalityList != null && municipalityList.size() > 0)
              administrative_levels = "(" + settlementLevel + ")";
          }
          queryLevel = 5;
          if (countryProfile.useContextCity() && permissive) {
            selectStrItems = selectStrItems.replace("REAL_NAME FROM",
                "REAL_NAME, score(1) FROM");
            query = "SELECT * FROM (SELECT " +
                hintStr +
                selectStrItems +
                " WHERE country_code_2= :1" +
                " AND admin_level IN " + administrative_levels +
                " AND CONTAINS(area_name, 'NDATA(area_name, '||:2||') ',1)>0" +
                " AND level" + regionLevel + "_area_id IN " +
                compositeQueryStr +
                " ORDER BY score(1) DESC) " +
                "WHERE score(1) > 80";
          }
          else
            query = "SELECT " + selectStrItems + " WHERE country_code_2= :1" +
                " AND admin_level IN " + administrative_levels +
                " AND area_name= :2" + " AND level" +
                regionLevel + "_area_id IN " + compositeQueryStr;
        }
        else { // join
          // Uncached region: table b is joined as the region row, matched by country, region level
          // and exact region name, and it must be the settlement's region-level parent.
          queryLevel = 6;
          selectStrItems =
            "a.AREA_ID,a.AREA_NAME,a.LANG_CODE,a.ADMIN_LEVEL,a.LEVEL1_AREA_ID," +
            "a.LEVEL2_AREA_ID,a.LEVEL3_AREA_ID,a.LEVEL4_AREA_ID,a.LEVEL5_AREA_ID," +
            "a.LEVEL6_AREA_ID,a.LEVEL7_AREA_ID,a.CENTER_LONG,a.CENTER_LAT,a.ROAD_SEGMENT_ID," +
            "a.POSTAL_CODE,a.COUNTRY_CODE_2,a."+colName + ",a.REAL_NAME FROM "+areaTableName+" a, "+areaTableName+" b ";
          if (countryProfile.useContextCity() && permissive) {
            selectStrItems = selectStrItems.replace("a.REAL_NAME FROM",
                "a.REAL_NAME, score(1) FROM");
            query = "SELECT * FROM (SELECT " +
                hintStrA +
                selectStrItems +
                " WHERE a.country_code_2= :1" +
                " AND a.admin_level IN " + administrative_levels +
                " AND CONTAINS(a.area_name, 'NDATA(area_name, '||:2||') ',1)>0" +
                " AND a.level" + regionLevel + "_area_id=b.area_id" +
                " AND b.country_code_2= :3" +
                " AND b.admin_level= :4" +
                " AND b.area_name= :5" +
                " ORDER BY score(1) DESC) " +
                "WHERE score(1) > 80";
          }
          else query = "SELECT "+selectStrItems+" WHERE a.country_code_2= :1"+
          " AND a.admin_level IN "+administrative_levels+" AND a.area_name= :2"+
          " AND a.level"+regionLevel+"_area_id=b.area_id" +
          " AND b.country_code_2= :3" +
          " AND b.admin_level= :4" +
          " AND b.area_name= :5";
        }
      }
      else { // regionName && municipalityName != null
        // Cached municipality within a region: the region is only used to pick the municipalities,
        // and the settlement query filters on their ids.
        if (countryProfile.municipalityIsCached()) {
          resultMun = new Municipality(this.countryProfile, this.municipalityName,
                                       this.regionName).resolve();
          if (resultMun == null || resultMun.size() == 0) return null;
          compositeQueryStr = "(";
          for (int i = 0; i < resultMun.size(); i++) {
            if (i == 0)
              compositeQueryStr +=
                  ((Municipality) resultMun.get(i)).getMunicipalityId();
            else
              compositeQueryStr += "," +
                  ((Municipality) resultMun.get(i)).getMunicipalityId();
          }
          compositeQueryStr += ")";
          queryLevel = 3;
          if (countryProfile.useContextCity() && permissive) {
            selectStrItems = selectStrItems.replace("REAL_NAME FROM",
                "REAL_NAME, score(1) FROM");
            query = "SELECT * FROM (SELECT " +
                hintStr +
                selectStrItems +
                " WHERE country_code_2= :1" +
                " AND admin_level= :2" +
                " AND CONTAINS(area_name, 'NDATA(area_name, '||:3||') ',1)>0" +
                " AND level" + municipalityLevel + "_area_id IN " +
                compositeQueryStr +
                " ORDER BY score(1) DESC) " + "WHERE score(1) > 80";

          }
          else
            query = "SELECT " + selectStrItems +
                " WHERE country_code_2= :1" +
                " AND admin_level= :2" +
                " AND area_name= :3" +
                " AND level" + municipalityLevel + "_area_id IN " +
                compositeQueryStr;
          // admin_level is bound to the settlement level here, so no municipality rows can arrive.
          // The null makes the merge step below skip.
          municipalityList = null;
        }
        else { //mun not cached
          // Uncached municipality and region: three copies of the table are joined. In the chain
          // a, b, c, the settlement's municipality-level parent must be b, and b's region-level
          // parent must be c.
          queryLevel = 4;
          //combine query
          selectStrItems =
            "a.AREA_ID,a.AREA_NAME,a.LANG_CODE,a.ADMIN_LEVEL,a.LEVEL1_AREA_ID," +
            "a.LEVEL2_AREA_ID,a.LEVEL3_AREA_ID,a.LEVEL4_AREA_ID,a.LEVEL5_AREA_ID," +
            "a.LEVEL6_AREA_ID,a.LEVEL7_AREA_ID,a.CENTER_LONG,a.CENTER_LAT,a.ROAD_SEGMENT_ID," +
            "a.POSTAL_CODE,a.COUNTRY_CODE_2,a."+colName + ",a.REAL_NAME FROM "+areaTableName+" a, "+areaTableName+" b, "+areaTableName+" c ";
          if (countryProfile.useContextCity() && permissive) {
            selectStrItems = selectStrItems.replace("a.REAL_NAME FROM",
                "a.REAL_NAME, score(1) FROM");
            query = "SELECT * FROM (SELECT " +
                hintStrA +
                selectStrItems +
                " WHERE a.country_code_2= :1" +
                " AND a.admin_level= :2" +
                " AND CONTAINS(a.area_name, 'NDATA(area_name, '||:3||') ',1)>0" +
                " AND a.level" + municipalityLevel + "_area_id=b.area_id" +
                " AND b.country_code_2= :4" +
                " AND b.admin_level= :5" +
                " AND b.area_name= :6" +
                " AND b.level" + regionLevel + "_area_id=c.area_id" +
                " AND c.country_code_2= :7" +
                " AND c.admin_level= :8" +
                " AND c.area_name= :9" +
                " ORDER BY score(1) DESC) " +
                "WHERE score(1) > 80";
          }
          else query = "SELECT "+selectStrItems+" WHERE a.country_code_2= :1"+
          " AND a.admin_level= :2"+" AND a.area_name= :3"+
          " AND a.level"+municipalityLevel+"_area_id=b.area_id" +
          " AND b.country_code_2= :4" +
          " AND b.admin_level= :5" +
          " AND b.area_name= :6" +
          " AND b.level"+regionLevel+"_area_id=c.area_id" +
          " AND c.country_code_2= :7" +
          " AND c.admin_level= :8" +
          " AND c.area_name= :9";
        }
      }
    }
    else { //municipality != null
      // Only a municipality is known, or a region is given but the profile does not allow regions.
      if (countryProfile.municipalityIsCached()) {
        resultMun = new Municipality(this.countryProfile, this.municipalityName).
            resolve();
        if (resultMun == null || resultMun.size() == 0) {
          return null;
        }
        compositeQueryStr = "(";
        for (int i = 0; i < resultMun.size(); i++) {
          if (i == 0)
            compositeQueryStr += ( (Municipality) resultMun.get(i)).
                getMunicipalityId();
          else
            compositeQueryStr += "," + ( (Municipality) resultMun.get(i)).
                getMunicipalityId();
        }
        compositeQueryStr += ")";
        queryLevel = 7;
        if (countryProfile.useContextCity() && permissive) {
          selectStrItems = selectStrItems.replace("REAL_NAME FROM",
              "REAL_NAME, score(1) FROM");
          query = "SELECT * FROM (SELECT " +
              hintStr +
              selectStrItems +
              " WHERE country_code_2= :1" +
              " AND admin_level= :2" +
              " AND CONTAINS(area_name, 'NDATA(area_name, '||:3||') ',1)>0" +
              " AND level" + municipalityLevel + "_area_id IN " +
              compositeQueryStr +
              " ORDER BY score(1) DESC) " +
              "WHERE score(1) > 80";

        }
        else query = "SELECT "+selectStrItems+" WHERE country_code_2= :1"+
        " AND admin_level= :2"+" AND area_name= :3"+
        " AND level"+municipalityLevel+"_area_id IN "+compositeQueryStr;
        // Same as the cached branch above: only settlement rows are queried, so the merge is
        // skipped.
        municipalityList = null;
      }
      else {
        // Uncached municipality: table b is joined as the named municipality that must be the
        // settlement's municipality-level parent.
        queryLevel = 8;
        // use joins
        selectStrItems =
          "a.AREA_ID,a.AREA_NAME,a.LANG_CODE,a.ADMIN_LEVEL,a.LEVEL1_AREA_ID," +
          "a.LEVEL2_AREA_ID,a.LEVEL3_AREA_ID,a.LEVEL4_AREA_ID,a.LEVEL5_AREA_ID," +
          "a.LEVEL6_AREA_ID,a.LEVEL7_AREA_ID,a.CENTER_LONG,a.CENTER_LAT,a.ROAD_SEGMENT_ID," +
          "a.POSTAL_CODE,a.COUNTRY_CODE_2,a."+colName + ",a.REAL_NAME FROM "+areaTableName+" a, "+areaTableName+" b ";
        if (countryProfile.useContextCity() && permissive) {
          selectStrItems = selectStrItems.replace("a.REAL_NAME FROM",
              "a.REAL_NAME, score(1) FROM");
          query = "SELECT * FROM (SELECT " +
              hintStrA +
              selectStrItems +
              " WHERE a.country_code_2= :1" +
              " AND a.admin_level= :2" +
              " AND CONTAINS(a.area_name, 'NDATA(area_name, '||:3||') ',1)>0" +
              " AND a.level" + municipalityLevel + "_area_id=b.area_id" +
              " AND b.country_code_2= :4" +
              " AND b.admin_level= :5" +
              " AND b.area_name= :6" +
              " ORDER BY score(1) DESC) " +
              "WHERE score(1) > 80";
        }
        else query = "SELECT "+selectStrItems+" WHERE a.country_code_2= :1"+
        " AND a.admin_level= :2"+" AND a.area_name= :3"+
        " AND a.level"+municipalityLevel+"_area_id=b.area_id" +
        " AND b.country_code_2= :4" +
        " AND b.admin_level= :5" +
        " AND b.area_name= :6";
      }
    }
    try {
      conn = countryProfile.getConfig().getConnection();
      pstmt = conn.prepareStatement(query);

      // Bind positions must follow the placeholder order of the query built for each queryLevel.
      // The settlement level is bound as a parameter for levels 3, 4, 7 and 8, and written as a
      // literal list for levels 2, 5 and 6.
      switch (queryLevel) {
        case 2:  // municipality=null and region=null
        case 5:  // municipality=null and region != null && regionIsCached
          pstmt.setString(1, countryCode);
          pstmt.setString(2, this.areaName);
          break;
        case 3: // municipality != null && region != null && municipalityIsCached
        case 7: // municipality != null && municipalityIsCached
          pstmt.setString(1, countryCode);
          pstmt.setInt(2, settlementLevel);
          pstmt.setString(3, this.areaName);
          break;
        case 4: // municipality != null && region != null && !municipalityIsCached
          pstmt.setString(1, countryCode);
          pstmt.setInt(2, settlementLevel);
          pstmt.setString(3, this.areaName);
          pstmt.setString(4,countryCode);
          pstmt.setInt(5, municipalityLevel);
          pstmt.setString(6, this.municipalityName);
          pstmt.setString(7, countryCode);
          pstmt.setInt(8, regionLevel);
          pstmt.setString(9, this.regionName);
          break;
        case 6:  // municipality=null && region != null && !regionIsCached
          pstmt.setString(1, countryCode);
          pstmt.setString(2, this.areaName);
          pstmt.setString(3, countryCode);
          pstmt.setInt(4, regionLevel);
          pstmt.setString(5, this.regionName);
          break;
        case 8:   // municipality != null && !municipalityIsCached
          pstmt.setString(1, countryCode);
          pstmt.setInt(2, settlementLevel);
          pstmt.setString(3, this.areaName);
          pstmt.setString(4,countryCode);
          pstmt.setInt(5, municipalityLevel);
          pstmt.setString(6, this.municipalityName);
          break;
      }

        rset = pstmt.executeQuery();
        while (rset.next()) {
          AdminArea newArea = new AdminArea(rset.getLong(1), rset.getString(2),
              rset.getString(18), rset.getString(3), rset.getInt(4),
              rset.getLong(14), rset.getString(15),
              rset.getString(16), rset.getInt(17));

          newArea.setCenter(rset.getDouble(12), rset.getDouble(13));
          newArea.setParentAreaIds(rset.getLong(5), rset.getLong(6),
                                   rset.getLong(7), rset.getLong(8),
                                   rset.getLong(9), rset.getLong(10),
                                   rset.getLong(11));
          // Rows at the settlement level become Settlement objects that carry the requested
          // qualifiers. Any other level could only come from the widened level list, so those rows
          // are treated as municipalities.
          if (newArea.getAdminLevel() == settlementLevel) { // settlement?
            Settlement e = new Settlement(countryProfile, newArea,municipalityName, regionName);
            settlementList.add(e);
          } //settlement

          else{
            // city or municipality
            Municipality m = new Municipality(countryProfile,newArea, regionName);
            municipalityList.add(m);
          }
        }
        if (rset != null) {
          try { rset.close(); rset = null; } catch (Exception e) { log.error(e); }
        }

        if (pstmt != null) {
          try { pstmt.close(); pstmt = null; } catch (Exception e) { log.error(e); }
        }
    }
    catch (SQLException sqle)
    {
      // One specific SQL error code is logged as a text-search failure. In all error cases the
      // rows read so far are still returned.
      if (sqle.getErrorCode() == 29902) {
        log.error("Oracle Text error in resolving Settlement");
      }
      else {
        log.error("SQLException in resolving Settlement");
      }
    }
    catch (Exception ex)
    {
      log.error(ex);
    }
    finally
    {
      if (rset != null) {
        try {
          rset.close();
          rset = null;
        } catch (Exception e) {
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
    // merge municipality names with settlement names
    ArrayList sameNameMunicipalities = new ArrayList();
    // Keys take the form areaId:dca:language, so each same-named municipality is added once even
    // if several settlements match it.
    Hashtable queuedMunKeys = new Hashtable();
    // The merge only runs when municipalities were collected. They come from the cache or from
    // municipality-level rows of the query.
    if (settlementList != null && municipalityList != null && municipalityList.size() > 0) {
      for (int i = 0; i < municipalityList.size(); i++) {
        boolean found = false;
        Municipality m = (Municipality) municipalityList.get(i);

        // settlementList grows during this scan, as unmatched municipalities are appended to it,
        // so later passes also see Municipality entries.
        for (int j = 0; j < settlementList.size(); j++) {
          Object item = settlementList.get(j);
          if (item instanceof Settlement) {
            Settlement s = (Settlement) item;
            // A settlement lies in m when its municipality-level parent id equals m's id. Any such
            // settlement suppresses adding m on its own.
            if (s.getMunicipalityId() == m.getMunicipalityId()) {
              found = true;
              if (s.getRealName().equals(m.getRealName()) &&
                  s.languageCode.equalsIgnoreCase(m.languageCode)) {
                // Without matchAll, a settlement that shares both name and language with its own
                // municipality is dropped in favour of that municipality. With matchAll both are
                // returned.
                if (!matchAll) {
                  settlementList.remove(j);
                  // after removal moves each element to the left by 1 position.
                  // so j needs to be adjusted.
                  j--;
                }
                if (queuedMunKeys.
                  get(m.getAreaId() + ":" + m.getDca() + ":" + m.languageCode) ==
                    null) {
                  sameNameMunicipalities.add(m);
                  queuedMunKeys.put(m.getAreaId() + ":" + m.getDca()+ ":" + m.languageCode, "");
                }
              }
            }
          } else {
            // m was already appended as an unmatched municipality in an earlier pass, so it is not
            // added again.
            Municipality other = (Municipality) item;
            if (other.areaId == m.areaId && other.dca == m.dca &&
                other.languageCode.equalsIgnoreCase(m.languageCode))
            {
              found = true;
              break;
            }
          }
        }
        // For example, a municipality "X" with no settlements inside it is appended here, while
        // one whose same-named settlement was removed is appended at the end through
        // sameNameMunicipalities.
        if (!found) {
          settlementList.add(m);
        }
      }

      // add the municipalities named like a matching settlement
      settlementList.addAll(sameNameMunicipalities);

    }
    // Non-null here, but it can be empty when no row matched, which lets resolve fall back to the
    // municipality.
    return (settlementList);
  }

  /**
   * Reads the parent id at the profile's municipality level, so it depends on the parent ids
   * having been set by copyFromArea or from a query row.
   */
  public long getMunicipalityId()
  {
    return (getParentAreaId(countryProfile.getMunicipalityLevel()));
  }

  public long getSettlementId()
  {
    return (this.areaId);
  }

  /**
   * Doubles every single quote so the text can sit inside a SQL string literal. For example,
   * "O'Neil" becomes "O''Neil". Null and text without quotes are returned as they are.
   */
  public static String escapeSingleQuote(String text)
  {
    if (text == null) return text;
    if (text.indexOf("'") < 0) {
      return text;
    }
    StringBuffer ret = new StringBuffer(text.length() + 10);
    int start = 0;
    int pos = 0;
    // Copies each run before a quote and then the doubled quote. The tail after the last quote is
    // appended after the loop.
    while ( (pos = text.indexOf("'", start)) >= 0)
    {
      ret.append(text.substring(start, pos));
      ret.append("''");
      start = pos + 1;
    }
    ret.append(text.substring(start));

    return ( (new String(ret)));
  }

  /**
   * False after resolve fell back to the municipality because the database had no settlement of
   * this name. Otherwise it keeps its initial true.
   */
  public boolean foundSettlementArea()
  {
    return foundSettlement;
  }

}
