package oracle.spatial.geocoder.server;

/**
 * How one country's areas are laid out and searched: the admin level of its regions,
 * municipalities and settlements, which levels the addresses may name, which are searched in
 * the in-memory cache instead of the area table, and where that table is.
 */
public class CountryProfile {
  private final GeocoderConfig config;
  private final String countryCode2;
  private final String tableSuffix;
  private final String partitionKeyColumnName;
  private final int srid;
  private int regionLevel;
  private int municipalityLevel;
  private int settlementLevel;
  private boolean regionIsCached = false;
  private boolean municipalityIsCached = false;
  private boolean settlementIsCached = false;
  private boolean treatSettlementAsCity = false;
  private boolean useContextCity = false;
  private AdminAreaCache adminAreaCache = null;

  /** The area table is GC_AREA followed by tableSuffix, e.g. "_XX" gives GC_AREA_XX. */
  public CountryProfile(GeocoderConfig config, String countryCode2, String tableSuffix,
                        String partitionKeyColumnName, int srid) {
    this.config = config;
    this.countryCode2 = countryCode2;
    this.tableSuffix = tableSuffix;
    this.partitionKeyColumnName = partitionKeyColumnName;
    this.srid = srid;
  }

  /** A level of 0 means the country has no areas of that kind. */
  public void setAdminLevels(int region, int municipality, int settlement) {
    regionLevel = region;
    municipalityLevel = municipality;
    settlementLevel = settlement;
  }

  public void setCached(boolean region, boolean municipality, boolean settlement) {
    regionIsCached = region;
    municipalityIsCached = municipality;
    settlementIsCached = settlement;
  }

  /** A settlement name may also name a municipality (a city). */
  public void setTreatSettlementAsCity(boolean b) {
    treatSettlementAsCity = b;
  }

  /** Permissive settlement searches use the fuzzy name index. */
  public void setUseContextCity(boolean b) {
    useContextCity = b;
  }

  public int getRegionLevel() {
    return regionLevel;
  }

  public int getMunicipalityLevel() {
    return municipalityLevel;
  }

  public int getSettlementLevel() {
    return settlementLevel;
  }

  public boolean regionIsAllowed() {
    return regionLevel > 0;
  }

  public boolean municipalityIsAllowed() {
    return municipalityLevel > 0;
  }

  public boolean regionIsCached() {
    return regionIsCached;
  }

  public boolean municipalityIsCached() {
    return municipalityIsCached;
  }

  public boolean settlementIsCached() {
    return settlementIsCached;
  }

  public boolean treatSettlementAsCity() {
    return treatSettlementAsCity;
  }

  public boolean useContextCity() {
    return useContextCity;
  }

  /** Loaded from the area table at first use. */
  public AdminAreaCache getAdminAreaCache() {
    if (adminAreaCache == null) {
      adminAreaCache = new AdminAreaCache(this);
    }
    return adminAreaCache;
  }

  public GeocoderConfig getConfig() {
    return config;
  }

  public String getPartitionKeyColumnName() {
    return partitionKeyColumnName;
  }

  public String getAreaTableName() {
    return "GC_AREA" + tableSuffix;
  }

  public String getCountryCode2() {
    return countryCode2;
  }

  public int getSridInt() {
    return srid;
  }

  public String getTableSuffix() {
    return tableSuffix;
  }
}
