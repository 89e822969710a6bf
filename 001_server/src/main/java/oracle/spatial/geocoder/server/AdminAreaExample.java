package oracle.spatial.geocoder.server;

import java.util.ArrayList;

import oracle.spatial.geocoder.common.GeocoderAddress;

/**
 * Resolves areas of the sample country XX in the stand-in database and prints them as
 * addresses. Names are given as the area table's search names (AREA_NAME, upper case).
 */
public class AdminAreaExample {
  public static final String URL = "jdbc:oracle:thin:@//localhost:1521/geocoder";

  /**
   * The sample country's profile: regions at admin level 2, municipalities at 3, settlements at
   * 4 (which may also name a city), all searched in the area table GC_AREA_XX.
   */
  public static CountryProfile profile(String url) {
    CountryProfile cp = new CountryProfile(new GeocoderConfig(url, "geocoder", "geocoder"),
                                           "XX", "_XX", "PARTITION_ID", 8307);
    cp.setAdminLevels(2, 3, 4);
    cp.setTreatSettlementAsCity(true);
    return cp;
  }

  /** The input address that names these areas. */
  public static GeocoderAddress input(String settlement, String municipality, String region) {
    GeocoderAddress in = new GeocoderAddress();
    in.settlement = settlement;
    in.municipality = municipality;
    in.order1 = region;
    return in;
  }

  public static String format(GeocoderAddress a) {
    return "settlement=" + a.settlement + " municipality=" + a.municipality
        + " builtUpArea=" + a.builtUpArea + " region=" + a.order1 + " postalCode=" + a.postalCode
        + " country=" + a.country + " point=(" + a.coordinates[0] + ", " + a.coordinates[1]
        + ") srid=" + a.srid + " matchCode=" + a.matchCode + " vector=" + a.errorMessage;
  }

  static void print(String title, CountryProfile cp, ArrayList areas, GeocoderAddress in) {
    System.out.println(title);
    if (areas == null || areas.isEmpty()) {
      System.out.println("  no match");
      return;
    }
    for (int i = 0; i < areas.size(); i++) {
      System.out.println("  " + format(((AdminArea) areas.get(i)).toAddress(cp, in)));
    }
  }

  public static void main(String[] args) {
    CountryProfile cp = profile(URL);
    print("Settlement ELMWOOD", cp, new Settlement(cp, "ELMWOOD").resolve(),
          input("ELMWOOD", null, null));
    print("Settlement ELMWOOD, OAKVILLE", cp, new Settlement(cp, "ELMWOOD", "OAKVILLE").resolve(),
          input("ELMWOOD", "OAKVILLE", null));
    print("Settlement ELMWOOD, OAKVILLE, NORTHLAND", cp,
          new Settlement(cp, "ELMWOOD", "OAKVILLE", "NORTHLAND").resolve(),
          input("ELMWOOD", "OAKVILLE", "NORTHLAND"));
    print("Municipality RIVERTON, LAKES", cp, new Municipality(cp, "RIVERTON", "LAKES").resolve(),
          input(null, "RIVERTON", "LAKES"));
    print("Municipality id 100", cp, new Municipality(cp, 100, 1, "ENG").resolve(),
          input(null, null, null));
    print("Settlement ATLANTIS", cp, new Settlement(cp, "ATLANTIS").resolve(),
          input("ATLANTIS", null, null));
  }
}
