/*
 * Sends KMLServlet box queries over the demo table and checks the KML that comes back. A box with
 * fewer geometries than GEOMETRYCOUNT gives labelled placemarks with lon,lat coordinates. One with
 * as many or more gives the box outline, and one with none gives an empty folder. Bad names or
 * boxes give an empty body, and LOD -1 gives a network link.
 */
package oracle.spatial.ws.servlet;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.sql.SQLException;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import oracle.spatial.util.Util;
import oracle.spatial.ws.WebApp;

import org.junit.jupiter.api.Test;

/** KMLServlet over the demo table KML_DEMO in the running web app. */
public class KMLServletTest {
  /**
   * The base query leaves LABEL empty and ends with "&" so that a BBOX and GEOMETRYCOUNT can be
   * appended.
   */
  static final String Q = "/kmlservlet?TABLENAME=KML_DEMO&COLUMNNAME=GEOM&LABEL=&LOD=0&";
  static final String BOX = "BBOX=-10,40,-5,43&GEOMETRYCOUNT=";

  static int placemarks(String kml) {
    // The -1 limit keeps a trailing empty piece, so the number of pieces minus one counts
    // occurrences: "a<Placemark>b<Placemark>" splits into 3 pieces and counts 2.
    return kml.split("<Placemark>", -1).length - 1;
  }

  @Test
  public void fewerGeometriesThanTheCountComeAsLabelledPlacemarks() throws Exception {
    String r = WebApp.get(Q.replace("LABEL=", "LABEL=ROAD") + BOX + "10");
    assertTrue(r.startsWith("200\n<?xml") && r.contains("<name>KML_DEMO</name>"), r);
    // Two geometries fall in the box, each named by its ROAD label.
    assertEquals(2, r.split("<name>ROAD</name>", -1).length - 1, r);
    assertTrue(r.contains("<LineString><coordinates>-9.0,41.0 -8.0,42.0</coordinates>"), r);
    assertTrue(r.contains("<LinearRing><coordinates>-7.0,40.5 -6.0,40.5 -6.0,41.5 -7.0,41.5 -7.0,40.5<"), r);
  }

  @Test
  public void ringsAndPartsComeInTheirOwnElements() throws Exception {
    String r = WebApp.get(Q + "BBOX=-5,41,3,44&GEOMETRYCOUNT=10");
    assertEquals(2, placemarks(r), r);
    assertTrue(r.contains("<Polygon><outerBoundaryIs><LinearRing><coordinates>-4.0,41.0 0.0,41.0 0.0,45.0 -4.0,45.0 -4.0,41.0"
                          + "</coordinates></LinearRing></outerBoundaryIs><innerBoundaryIs><LinearRing><coordinates>"
                          + "-3.0,42.0 -3.0,43.0 -2.0,43.0 -2.0,42.0 -3.0,42.0</coordinates></LinearRing></innerBoundaryIs></Polygon>"), r);
    // A multi-part geometry becomes one MultiGeometry with a Polygon per part, each on its own
    // line.
    assertTrue(r.contains("<MultiGeometry>\n<Polygon><outerBoundaryIs><LinearRing><coordinates>1.0,41.0 2.0,41.0 2.0,42.0 "
                          + "1.0,42.0 1.0,41.0</coordinates></LinearRing></outerBoundaryIs></Polygon>\n<Polygon><outerBoundaryIs>"
                          + "<LinearRing><coordinates>1.0,43.0"), r);
  }

  @Test
  public void asManyAsTheCountGiveTheOutlineAndNoneAnEmptyFolder() throws Exception {
    String r = WebApp.get(Q + BOX + "2");
    assertEquals(1, placemarks(r), r);
    // With GEOMETRYCOUNT 2 the single placemark is the box outline, closed back to its first
    // corner, with z 0.0 on each corner.
    assertTrue(r.contains("<LineString><coordinates>-10.0,40.0,0.0 -5.0,40.0,0.0 -5.0,43.0,0.0 "
                          + "-10.0,43.0,0.0 -10.0,40.0,0.0</coordinates>"), r);
    r = WebApp.get(Q + "BBOX=20,20,30,30&GEOMETRYCOUNT=10");
    assertTrue(r.contains("<Folder>\n</Folder>") && placemarks(r) == 0, r);
  }

  @Test
  public void unsafeNamesAndMissingOrBadBoxesEndTheRequestEmpty() throws Exception {
    // A table name carrying SQL, a non-numeric box and a missing box each give status 200 with an
    // empty body.
    assertEquals("200\n", WebApp.get(Q.replace("KML_DEMO", "KML_DEMO%20WHERE%201=1--") + BOX + "10"));
    assertEquals("200\n", WebApp.get(Q + "BBOX=a,b,c,d&GEOMETRYCOUNT=10"));
    assertEquals("200\n", WebApp.get(Q + "GEOMETRYCOUNT=10"));
    // checkSQLName returns a name that fits the given length and has at most one dot, and returns
    // null for null. It throws for a name longer than the limit, for three parts or for quotes.
    assertEquals("MDSYS.T_1", Util.checkSQLName("MDSYS.T_1", 9));
    assertNull(Util.checkSQLName(null, 9));
    assertThrows(SQLException.class, () -> Util.checkSQLName("MDSYS.T_1", 8));
    assertThrows(SQLException.class, () -> Util.checkSQLName("A.B.C", 9));
    assertThrows(SQLException.class, () -> Util.checkSQLName("'A'", 9));
  }

  @Test
  public void lodMinusOneLinksToTheTableExtentAtLodZero() throws Exception {
    String r = WebApp.get(Q.replace("LOD=0", "LOD=-1") + BOX + "10");
    Matcher m = Pattern.compile("<href>http://127.0.0.1:\\d+/SpatialWS-SpatialWS-context-root"
                                + "(/kmlservlet.*)</href>").matcher(r);
    assertTrue(m.find(), r);
    String link = m.group(1).replace("&amp;", "&");
    // The link's box is the table's extent and it carries LOD=0, so following it returns 7
    // placemarks.
    assertEquals("/kmlservlet?BBOX=-9.0,40.5,9.0,50.0&TABLENAME=KML_DEMO&COLUMNNAME=GEOM"
                 + "&GEOMETRYCOUNT=10&LABEL=&LOD=0", link);
    assertEquals(7, placemarks(WebApp.get(link)));
  }
}
