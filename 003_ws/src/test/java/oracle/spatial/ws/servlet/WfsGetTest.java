/*
 * Drives the WFS GET interface over HTTP and checks the XML text it answers: capabilities, feature
 * type schemas, GML features, exception reports, version negotiation and the order in which
 * parameters are checked. get() puts the /wfsservlet path before a query, has() asserts that every
 * fragment occurs in a response, and owsError() builds the expected ows:Exception opening tag from
 * a code and locator. WfsSchemaTest reuses get() and has().
 */
package oracle.spatial.ws.servlet;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.net.HttpURLConnection;
import java.net.URL;

import oracle.spatial.ws.WebApp;

import org.junit.jupiter.api.Test;

/** GETs to WFSServlet and WFSXMLServlet in the running web app. */
public class WfsGetTest {
  /**
   * It ends with & so a test can append more parameters, or nothing at all, as the empty case in
   * versionNegotiation does.
   */
  static final String CAPS = "SERVICE=WFS&REQUEST=GetCapabilities&";

  static String get(String query) throws Exception {
    return WebApp.get("/wfsservlet?" + query);
  }

  /**
   * Fragments are plain substrings, so attribute order, quoting and spacing in the response must
   * match exactly; a failure message carries the whole response.
   */
  static void has(String response, String... parts) {
    for (String part : parts)
      assertTrue(response.contains(part), part + " in " + response);
  }

  /** The OWS exception code and locator of a report. */
  static void owsError(String query, String code, String locator) throws Exception {
    has(get(query), "<ows:Exception exceptionCode=\"" + code + "\" locator=\"" + locator + "\">");
  }

  @Test
  public void capabilitiesListTheFeatureTypesAndUrls() throws Exception {
    // The 1.1.0 capabilities come through the XML WFS servlet, and its operation links must point
    // back into the same web app; updateSequence 5 is the server value that
    // updateSequenceMayNotExceedTheServers compares against.
    String r = WebApp.get("/xmlwfsservlet?" + CAPS + "VERSION=1.1.0");
    has(r, "<wfs:WFS_Capabilities", "version=\"1.1.0\"", "updateSequence=\"5\"",
        "<wfs:Name>myns:Cities</wfs:Name>", "<wfs:Name>myns:Parks</wfs:Name>",
        "xlink:href=\"" + WebApp.url("/xmlwfsservlet") + "\"", "xlink:href=\"" + WebApp.url("/SpatialWSXmlServlet") + "\"");
    has(get(CAPS + "VERSION=1.0.0"), "<WFS_Capabilities", "version=\"1.0.0\"", "<Name>myns:Parks</Name>",
        "<Get onlineResource=\"" + WebApp.url("/wfsservlet") + "\"/>");
    // SECTIONS trims the answer: the feature type list stays and the operations metadata is left
    // out.
    r = get(CAPS + "SECTIONS=FeatureTypeList");
    assertTrue(r.contains("wfs:FeatureTypeList") && !r.contains("ows:OperationsMetadata"), r);
  }

  @Test
  public void describeFeatureTypeGivesTheSchemaOfTheNamedTypes() throws Exception {
    // NAMESPACE binds the prefix p to the myns namespace, so p:Parks must resolve to the Parks
    // type even though the server's own prefix is myns.
    String query = "SERVICE=WFS&REQUEST=DescribeFeatureType&VERSION=1.1.0&TYPENAME=p:Parks" +
                   "&NAMESPACE=xmlns(p=http://www.example.com/myns)";
    // The content type needs the connection itself, so the same query is sent twice: here for the
    // header, then through get() for the body.
    HttpURLConnection c = (HttpURLConnection)new URL(WebApp.url("/wfsservlet?" + query)).openConnection();
    assertTrue(c.getContentType().startsWith("text/xml; subtype=gml/3.1.1"), c.getContentType());
    String r = get(query);
    has(r, "targetNamespace=\"http://www.example.com/myns\"", "<xsd:element name=\"Parks\" substitutionGroup=\"gml:_Feature\" type=\"myns:ParksType\"/>",
        "<xsd:element minOccurs=\"0\" name=\"GEOM\" type=\"gml:GeometryPropertyType\"/>");
    assertTrue(!r.contains("Cities"), r);
    // Two comma-separated type names give both complex types in one schema, while the single name
    // before gave no Cities.
    has(get(query.replace("p:Parks", "p:Parks,p:Cities")), "name=\"ParksType\"", "name=\"CitiesType\"");
  }

  @Test
  public void getFeatureGivesGml() throws Exception {
    String r = get("SERVICE=WFS&REQUEST=GetFeature&VERSION=1.1.0&TYPENAME=myns:Parks");
    // Two parks in all; Parks.2 has a hole, written as gml:interior with a closed posList whose
    // first pair is repeated at the end.
    has(r, "<wfs:FeatureCollection", "numberOfFeatures=\"2\"", "<myns:Parks gml:id=\"Parks.2\"><myns:PARK_ID>2</myns:PARK_ID><myns:NAME>Lake Park</myns:NAME>",
        "<gml:interior><gml:LinearRing><gml:posList>10.4 50.1 10.4 50.2 10.5 50.2 10.4 50.1</gml:posList>");
    // MAXFEATURES=1 caps the collection, and numberOfFeatures counts the features returned.
    r = get("SERVICE=WFS&REQUEST=GetFeature&VERSION=1.1.0&TYPENAME=myns:Cities&MAXFEATURES=1");
    has(r, "numberOfFeatures=\"1\"", "<myns:POPULATION>12000</myns:POPULATION><myns:LOCATION><gml:Point srsName=\"EPSG:4326\"><gml:pos>10.11 51.72</gml:pos>");
  }

  @Test
  public void getFeatureWritesRingsAndParts() throws Exception {
    // Besides a polygon hole, a multipolygon must come out as one MultiSurface whose parts each
    // become a surfaceMember Polygon.
    String r = get("SERVICE=WFS&REQUEST=GetFeature&VERSION=1.1.0&TYPENAME=myns:Shapes");
    has(r, "numberOfFeatures=\"7\"", "<gml:interior><gml:LinearRing><gml:posList>-3.0 42.0 -3.0 43.0 -2.0 43.0 -2.0 42.0 -3.0 42.0</gml:posList>",
        "<gml:MultiSurface srsName=\"EPSG:8307\"><gml:surfaceMember><gml:Polygon><gml:exterior><gml:LinearRing><gml:posList>1.0 41.0 2.0 41.0 2.0 42.0 1.0 42.0 1.0 41.0"
        + "</gml:posList></gml:LinearRing></gml:exterior></gml:Polygon></gml:surfaceMember><gml:surfaceMember><gml:Polygon><gml:exterior><gml:LinearRing><gml:posList>1.0 43.0");
  }

  @Test
  public void failuresGiveExceptionReports() throws Exception {
    // The report kind follows the version: 1.1.0 and version-less requests give ows:Exception, a
    // 1.0.0 DescribeFeatureType gives ogc:ServiceExceptionReport; the locator spelling differs
    // too, Service against service.
    owsError("SERVICE=WFS", "MissingParameterValue", "Request");
    owsError("SERVICE=WFS&REQUEST=GetFeature&VERSION=1.1.0&TYPENAME=myns:Lakes", "InvalidParameterValue", "typeName");
    has(get("SERVICE=WFS&REQUEST=DescribeFeatureType&VERSION=1.0.0"), "<ogc:ServiceExceptionReport",
        "<ogc:ServiceException code=\"InvalidParameterValue\" locator=\"featureTypeId\">");
    has(get("REQUEST=DescribeFeatureType&VERSION=1.0.0"), "<ogc:ServiceException code=\"MissingParameterValue\" locator=\"service\">");
  }

  @Test
  public void versionNegotiation() throws Exception {
    // Each pair is a query tail and the version expected back. ACCEPTVERSIONS picks its first
    // supported entry, so 2.0.0 is skipped and 1.0.0 wins over 1.1.0; an unsupported VERSION gives
    // the highest supported version below it, or the lowest when none is below (2.0.0 gives 1.1.0,
    // 1.0.5 and 0.9 give 1.0.0); no version gives 1.1.0; VERSION wins over ACCEPTVERSIONS.
    String[][] cases = { { "ACCEPTVERSIONS=2.0.0,1.0.0,1.1.0", "1.0.0" }, { "VERSION=2.0.0", "1.1.0" },
                         { "VERSION=1.0.5", "1.0.0" }, { "VERSION=0.9", "1.0.0" }, { "", "1.1.0" },
                         { "VERSION=1.0.0&ACCEPTVERSIONS=1.1.0", "1.0.0" } };
    for (String[] c : cases)
      has(get(CAPS + c[0]), "version=\"" + c[1] + "\"");
    // When no listed version is supported there is no fallback, unlike an unsupported VERSION.
    owsError(CAPS + "ACCEPTVERSIONS=2.0.0", "VersionNegotiationFailed", "AcceptVersions");
  }

  @Test
  public void updateSequenceMayNotExceedTheServers() throws Exception {
    // The server's sequence is 5: an equal or lower client value is answered, a higher one is
    // InvalidUpdateSequence and a non-numeric one InvalidParameterValue, while a 1.0.0 request is
    // answered even for 6.
    has(get(CAPS + "UPDATESEQUENCE=5"), "<wfs:WFS_Capabilities");
    has(get(CAPS + "UPDATESEQUENCE=4"), "<wfs:WFS_Capabilities");
    owsError(CAPS + "UPDATESEQUENCE=6", "InvalidUpdateSequence", "updatesequence");
    owsError(CAPS + "UPDATESEQUENCE=x6", "InvalidParameterValue", "updatesequence");
    has(get(CAPS + "VERSION=1.0.0&UPDATESEQUENCE=6"), "<WFS_Capabilities");
  }

  @Test
  public void parameterChecksComeInOrder() throws Exception {
    // Each query is built to fail at exactly one check. A wrong SERVICE is reported before the
    // too-high UPDATESEQUENCE; DescribeFeatureType checks SERVICE before VERSION but GetFeature
    // checks VERSION first; the value wfs is invalid, so SERVICE values are case-sensitive, while
    // the last assert shows parameter names are not.
    owsError("REQUEST=GetCapabilities&SERVICE=WMS&UPDATESEQUENCE=6", "InvalidParameterValue", "Service");
    owsError("REQUEST=DescribeFeatureType", "MissingParameterValue", "Service");
    owsError("REQUEST=DescribeFeatureType&SERVICE=WFS", "MissingParameterValue", "Version");
    owsError("REQUEST=GetFeature", "MissingParameterValue", "Version");
    owsError("REQUEST=GetFeature&VERSION=1.2.0", "InvalidParameterValue", "Version");
    owsError("REQUEST=GetFeature&VERSION=1.1.0&SERVICE=wfs", "InvalidParameterValue", "Service");
    owsError("REQUEST=GetFeature&VERSION=1.1.0&SERVICE=WFS", "MissingParameterValue", "typeName");
    assertEquals(get("request=GetFeature&version=1.1.0&service=WFS&typename=myns:Cities"),
                 get("REQUEST=GetFeature&VERSION=1.1.0&SERVICE=WFS&TYPENAME=myns:Cities"));
  }
}
