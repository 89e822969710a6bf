/*
 * Exercises the 1.0.0 DescribeFeatureType by numeric ids of feature types, XMLType columns and
 * XMLType wrappers, checking both the schema text and its caching in the WFS admin tables. get()
 * puts the DFT prefix before the id parameter. The caching tests read and backdate stored
 * timestamps through the WFSAdminDS data source to tell a cached answer from one made again. The
 * last test calls generateWrapperColName directly, without HTTP.
 */
package oracle.spatial.ws.servlet;

import static oracle.spatial.ws.servlet.WfsGetTest.has;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.Statement;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.Arrays;

import oracle.spatial.util.JDBCAdapter;
import oracle.spatial.ws.WebApp;

import org.junit.jupiter.api.Test;

/** Feature type and XMLType column schemas through WFSServlet's GET. */
public class WfsSchemaTest {
  static final String DFT = "SERVICE=WFS&REQUEST=DescribeFeatureType&VERSION=1.0.0&";

  static String get(String query) throws Exception {
    return WfsGetTest.get(DFT + query);
  }

  @Test
  public void featureTypeSchemas() throws Exception {
    has(get("FEATURETYPEID=5"), "<xsd:element name=\"Kiosk\"");
    has(get("FEATURETYPEID=2"), "<xsd:complexType name=\"ParksType\">", "name=\"FACILITIES\"");
    // An unknown numeric id is reported as a missing featureType, whereas an id that is not a
    // number is an invalid featureTypeId.
    has(get("FEATURETYPEID=99"), "<ogc:ServiceException code=\"MissingParameterValue\" locator=\"featureType\">");
    has(get("FEATURETYPEID=x"), "<ogc:ServiceException code=\"InvalidParameterValue\" locator=\"featureTypeId\">");
  }

  @Test
  public void relationalSchemaIsMadeStoredAndCached() throws Exception {
    // Cities has no stored schema: it is made from WFS_CITIES' columns, stored and stamped
    String r = get("FEATURETYPEID=1");
    has(r, "<xsd:complexType name=\"CitiesType\">", "name=\"NAME\"", "name=\"POPULATION\"", "name=\"LOCATION\"");
    WebApp.enter();
    try (Connection c = JDBCAdapter.getDataSource(new String[] { "jdbc/WFSAdminDS" })[0].getConnection();
         Statement st = c.createStatement()) {
      // A stamp newer than the cut-off shows the schema was stored during this run, not carried in
      // with the seeded rows.
      assertTrue(stored(st).after(Timestamp.valueOf("2024-01-01 00:00:00")));
      // the second answer comes from the cache: nothing is stored or stamped again
      st.executeUpdate("update MDSYS.WFS_FeatureType$ set lastDescribeFeatureTypeGenTS = TIMESTAMP '2000-01-01 00:00:00' where featureTypeId = 1");
      // The backdated stamp is the marker: making the schema again would overwrite it, so it must
      // read back unchanged next to an identical answer.
      assertEquals(r, get("FEATURETYPEID=1"));
      assertEquals(Timestamp.valueOf("2000-01-01 00:00:00"), stored(st));
    }
  }

  /** When Cities' schema was stored, and that it was. */
  static Timestamp stored(Statement st) throws Exception {
    // Besides giving the stamp, it asserts the stored text is the Cities schema, so a stamped row
    // with no schema fails here.
    ResultSet rs = st.executeQuery("select lastDescribeFeatureTypeGenTS, describeFeatureType from MDSYS.WFS_FeatureType$ where featureTypeId = 1");
    rs.next();
    assertTrue(rs.getString(2).contains("<xsd:complexType name=\"CitiesType\">"), rs.getString(2));
    return rs.getTimestamp(1);
  }

  @Test
  public void referenceSchemaIsPrunedToTheAskedTypes() throws Exception {
    // Types 3 and 4 are pruned from one shared reference schema: each answer keeps only its own
    // types, and the list 4,3 gives Store, Warehouse and AddressType together.
    String r = get("FEATURETYPEID=3");
    has(r, "<xsd:element name=\"Store\"", "<xsd:complexType name=\"StoreType\">", "<xsd:complexType name=\"AddressType\">");
    assertFalse(r.contains("Warehouse"), r);
    r = get("FEATURETYPEID=4");
    assertTrue(r.contains("name=\"WarehouseType\"") && !r.contains("Store"), r);
    has(get("FEATURETYPEID=4,3"), "name=\"StoreType\"", "name=\"WarehouseType\"", "name=\"AddressType\"");
  }

  @Test
  public void xmlTypeColumnSchemas() throws Exception {
    has(get("XMLTYPEID=1"), "targetNamespace=\"http://www.example.com/facilities\"", "<xsd:element name=\"Facilities\">");
    String wrapper = get("XMLTYPEWRAPPERID=1");
    // The wrapper sits in the feature type's namespace, names its element ft_2_ plus the column,
    // refers to the column's Facilities element and points at its schema through a
    // DescribeFeatureType XMLTYPEID link, with each & written as &amp;.
    has(wrapper, "targetNamespace=\"http://www.example.com/myns\"", "<xsd:element name=\"ft_2_FACILITIES\">",
        "<xsd:element ref=\"col:Facilities\"/>", "wfsservlet?SERVICE=WFS&amp;REQUEST=DescribeFeatureType&amp;VERSION=1.0.0&amp;XMLTYPEID=1\"/>");
    WebApp.enter();
    try (Connection c = JDBCAdapter.getDataSource(new String[] { "jdbc/WFSAdminDS" })[0].getConnection();
         Statement st = c.createStatement()) {
      Timestamp made = generated(st);
      // A second wrapper request must reuse the stored wrapper, so the stamp stays the same.
      assertEquals(wrapper, get("XMLTYPEWRAPPERID=1"));
      assertEquals(made, generated(st));
      // a wrapper older than the column's last update is made again
      st.executeUpdate("update MDSYS.WFS_FeatureTypeXMLCOLINFO$ set lastWrapperGenerateTS = TIMESTAMP '2000-01-01 00:00:00'");
      // After backdating, the text must be the same, but the stamp moves past the cut-off, proving
      // the wrapper was made and stored again.
      assertEquals(wrapper, get("XMLTYPEWRAPPERID=1"));
      assertTrue(generated(st).after(Timestamp.valueOf("2024-01-01 00:00:00")));
    }
  }

  /** When the wrapper schema was stored, and that it was. */
  static Timestamp generated(Statement st) throws Exception {
    ResultSet rs = st.executeQuery("select lastWrapperGenerateTS, xsdWrapperDesc from MDSYS.WFS_FeatureTypeXMLCOLINFO$ where id = 1");
    rs.next();
    assertTrue(rs.getString(2).contains("ft_2_FACILITIES"));
    return rs.getTimestamp(1);
  }

  @Test
  public void wrapperColumnNameFollowsTheObjectPath() {
    WFSServlet servlet = new WFSServlet();
    // Feature type 12, column DOC and object path ADDR, CITY join with underscores after ft_ into
    // ft_12_DOC_ADDR_CITY; a null path leaves ft_12_DOC.
    assertEquals("ft_12_DOC_ADDR_CITY", servlet.generateWrapperColName(12, "DOC", new ArrayList(Arrays.asList("ADDR", "CITY"))));
    assertEquals("ft_12_DOC", servlet.generateWrapperColName(12, "DOC", null));
  }
}
