package oracle.spatial.geocoder.server;

/**
 * The string and match code rules that the area classes share.
 */
public class Road {

  /** Null and "" count as the same (empty) string. */
  public static boolean stringsAreEqual(String a, String b) {
    return (a == null ? "" : a).equals(b == null ? "" : b);
  }

  /**
   * The match code of a 17-character match vector: 1 when the settlement or built-up area name
   * (position 10, 'B') and the postal code (position 15, 'P') matched, 2 when only the name
   * matched, 3 when the name did not.
   */
  public static int getMatchCode(StringBuffer vector) {
    if (vector.charAt(10) != 'B') {
      return 3;
    }
    return vector.charAt(15) == 'P' ? 1 : 2;
  }
}
