package oracle.spatial.geocoder.server;

import java.util.ArrayList;

import oracle.spatial.geocoder.common.GeocoderAddress;

/**
 * One row of the area table: an administrative area in one language, with its center, its
 * parent areas at levels 1 to 7 and the data covering area (dca, the partition key) it lies in.
 */
public class AdminArea {
  protected long areaId = -1;
  protected String areaName = null;   // the name searched for
  protected String realName = null;   // the name shown
  protected int dca;
  protected String languageCode = null;
  protected int adminLevel;
  protected String postalCode = null;
  protected double centerLongitude;
  protected double centerLatitude;
  protected long roadSegmentId;
  protected String countryCode2 = null;
  protected long[] parentAreaIds = new long[7];

  /** For the level classes, which fill the fields from their own arguments. */
  public AdminArea() {
  }

  /** The argument order is the one the row readers use. */
  public AdminArea(long areaId, String areaName, String realName, String langCode,
                   int adminLevel, long roadSegmentId, String postalCode,
                   String countryCode2, int dca) {
    this.areaId = areaId;
    this.areaName = areaName;
    this.realName = realName;
    this.languageCode = langCode;
    this.adminLevel = adminLevel;
    this.roadSegmentId = roadSegmentId;
    this.postalCode = postalCode;
    this.countryCode2 = countryCode2;
    this.dca = dca;
  }

  public void copyFromArea(AdminArea aa) {
    areaId = aa.areaId;
    areaName = aa.areaName;
    realName = aa.realName;
    dca = aa.dca;
    languageCode = aa.languageCode;
    adminLevel = aa.adminLevel;
    postalCode = aa.postalCode;
    centerLongitude = aa.centerLongitude;
    centerLatitude = aa.centerLatitude;
    roadSegmentId = aa.roadSegmentId;
    countryCode2 = aa.countryCode2;
    parentAreaIds = aa.parentAreaIds.clone();
  }

  public void setCenter(double longitude, double latitude) {
    centerLongitude = longitude;
    centerLatitude = latitude;
  }

  public void setParentAreaIds(long l1, long l2, long l3, long l4, long l5, long l6, long l7) {
    parentAreaIds = new long[] {l1, l2, l3, l4, l5, l6, l7};
  }

  /** The id of the area containing this one at the given level (1 to 7). */
  public long getParentAreaId(int level) {
    return parentAreaIds[level - 1];
  }

  public long getAreaId() {
    return areaId;
  }

  public String getRealName() {
    return realName;
  }

  public String getLangCode() {
    return languageCode;
  }

  public int getDca() {
    return dca;
  }

  public int getAdminLevel() {
    return adminLevel;
  }

  public boolean isMunicipality() {
    return false;
  }

  /**
   * The address of this area's center, with no name flagged as matched. Municipality and
   * Settlement add their names and match flags.
   */
  public GeocoderAddress toAddress(CountryProfile cp, GeocoderAddress pa) {
    GeocoderAddress ga = new GeocoderAddress();
    ga.id = pa.id;
    ga.postalCode = postalCode;
    ga.coordinates = new double[] {centerLongitude, centerLatitude};
    ga.edgeId = roadSegmentId;
    ga.country = countryCode2;
    ga.dca = dca;
    ga.side = 'L';
    ga.builtUpArea = realName;
    ga.errorMessage = new StringBuffer("???????????281C??");
    ga.matchCode = Road.getMatchCode(ga.errorMessage);
    ga.matchMode = pa.matchMode;
    ga.setInputVector(pa.getInputVector());
    ga.srid = cp.getSridInt();
    return ga;
  }

  /** A plain area has no level to be resolved at: Region, Municipality and Settlement do it. */
  public ArrayList resolve() {
    return null;
  }
}
