/*
 * Drives the CSW servlets over HTTP in the embedded web app and checks the XML text of their
 * answers. It covers capabilities, stored records by id, record type schemas, and the exception
 * report for bad input and failed version, service and format checks. get insists on status 200,
 * so failures are recognized by the report in the body, not by the status code.
 */
package oracle.spatial.ws.servlet;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.sql.DriverManager;
import java.util.Collections;

import oracle.spatial.ws.WebApp;

import org.junit.jupiter.api.Test;

/** GETs to CSWServlet and CSWXMLServlet in the running web app, over the demo rows. */
public class CSWServletTest {
  /**
   * The start of the one exception report every failing request here is expected to give.
   */
  static final String ERROR = "<ows:Exception exceptionCode=\"CSW-1025\"><ows:ExceptionText>" +
                              "The CSW request could not be processed.</ows:ExceptionText>";

  static String get(String query) throws Exception {
    String r = WebApp.get("/cswservlet" + query);
    assertTrue(r.startsWith("200\n"), r);
    return r;
  }

  @Test
  public void capabilitiesListTheRecordTypesAndTheInterfaceUrls() throws Exception {
    String r = get("?REQUEST=GetCapabilities");
    assertTrue(r.contains("<csw:Capabilities") && r.contains("<ows:Operation name=\"GetRecordById\">"), r);
    // Each record type is listed with its own rt prefix bound to its own namespace.
    assertTrue(r.contains("<ows:Value xmlns:rt=\"http://www.opengis.net/cat/csw\">rt:Record</ows:Value>") &&
               r.contains("<ows:Value xmlns:rt=\"http://example.com/catalog\">rt:Dataset</ows:Value>"), r);
    assertTrue(r.contains(WebApp.CONTEXT + "/cswservlet\"/>") &&
               r.contains(WebApp.CONTEXT + "/services/SpatialWSSoapHttpPort\"/>"), r);
    // The XML servlet lists its own URL and the XML servlet's instead of the SOAP port. This call
    // does not go through get, so its status is not checked.
    r = WebApp.get("/xmlcswservlet?request=GetCapabilities&service=CSW");
    assertTrue(r.contains(WebApp.CONTEXT + "/xmlcswservlet\"/>") &&
               r.contains(WebApp.CONTEXT + "/SpatialWSXmlServlet\"/>"), r);
  }

  @Test
  public void getRecordByIdGivesTheStoredRecords() throws Exception {
    String r = get("?REQUEST=GetRecordById&ID=ds-1,rec-1,nosuch");
    // Records come in the order the ids were given, ds-1 before rec-1, and nosuch adds nothing.
    assertTrue(r.contains("<csw:GetRecordByIdResponse") &&
               r.indexOf("<ex:identifier>ds-1<") < r.indexOf("<csw:identifier>rec-1<"), r);
    assertFalse(r.contains("rec-2"), r);
    // each request registers the same driver, so the driver list does not grow
    int drivers = Collections.list(DriverManager.getDrivers()).size();
    get("?REQUEST=GetRecordById&ID=rec-1");
    assertEquals(drivers, Collections.list(DriverManager.getDrivers()).size());
    // Parameter names in lower case are accepted, and a request whose only id has no record gives
    // an empty response element.
    r = get("?request=GetRecordById&id=nosuch");
    assertTrue(r.contains("<csw:GetRecordByIdResponse xmlns:csw=\"http://www.opengis.net/cat/csw\"/>"), r);
  }

  @Test
  public void recordTypeWithItsOwnSchema() throws Exception {
    String r = get("?recordTypeId=2");
    assertTrue(r.contains("targetNamespace=\"http://example.com/catalog\"") &&
               r.contains("<xsd:element name=\"extent\""), r);
  }

  @Test
  public void failuresGiveTheExceptionReport() throws Exception {
    // Each of these fails: an empty query, an unknown or non-numeric record type, a list holding
    // one unknown type, and GetRecordById without ID.
    for (String q : new String[] { "", "?recordTypeId=99", "?recordTypeId=x", "?recordTypeId=1,99",
                                   "?REQUEST=GetRecordById" }) {
      String r = get(q);
      assertTrue(r.contains("<ows:ExceptionReport") && r.contains(ERROR), q + ": " + r);
    }
  }

  @Test
  public void versionServiceAndFormatChecks() throws Exception {
    // Accepted: no version, 2.0.0, an ACCEPTVERSIONS list holding 2.0.0, SERVICE=CSW, and an
    // ACCEPTFORMATS list holding text/xml.
    for (String q : new String[] { "", "&VERSION=2.0.0", "&ACCEPTVERSIONS=1.0.0,2.0.0", "&SERVICE=CSW",
                                   "&ACCEPTFORMATS=text/xml", "&ACCEPTFORMATS=text/html,text/xml" })
      assertTrue(get("?REQUEST=GetCapabilities" + q).contains("<csw:Capabilities"), q);
    // Refused by both operations: another version, a version list without 2.0.0, another service,
    // a format list without text/xml, and a service value in lower case.
    for (String q : new String[] { "&VERSION=2.0.2", "&ACCEPTVERSIONS=1.0.0", "&SERVICE=WFS",
                                   "&ACCEPTFORMATS=text/html", "&service=csw" }) {
      assertTrue(get("?REQUEST=GetCapabilities" + q).contains(ERROR), q);
      assertTrue(get("?REQUEST=GetRecordById&ID=rec-1" + q).contains(ERROR), q);
    }
  }

  @Test
  public void referenceSchemaIsPrunedToTheRequestedTypes() throws Exception {
    // Whichever types are asked for, in either order, the reference schema keeps Record and drops
    // the brief and summary types.
    for (String q : new String[] { "1", "1,2", "2,1" }) {
      String r = get("?recordTypeId=" + q);
      assertTrue(r.contains("targetNamespace=\"http://www.opengis.net/cat/csw\"") &&
                 r.contains("<xsd:element name=\"Record\"") && r.contains("<xsd:complexType name=\"RecordType\">") &&
                 r.contains("<xsd:element name=\"title\""), q + ": " + r);
      assertFalse(r.contains("BriefRecord") || r.contains("SummaryRecord"), q + ": " + r);
    }
  }
}
