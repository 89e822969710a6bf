/*
 * Posts XML requests to SpatialWSXmlServlet and to the WFS and CSW XML servlets and checks each
 * answer, which the asserts read as the HTTP status, a newline and the body. NS and TEST_REQUEST,
 * the mdsys namespace declaration and the smallest request, are reused by SoapServiceTest and
 * WfsSoapTest. The last test captures the multiplexer's log records to see which user an anonymous
 * call runs as.
 */
package oracle.spatial.ws.svrproxy;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;
import java.util.logging.Handler;
import java.util.logging.LogRecord;
import java.util.logging.Logger;

import oracle.spatial.ws.WebApp;

import org.junit.jupiter.api.Test;

/** POSTs to SdoWsXmlServlet in the running web app. */
public class XmlInterfaceTest {
  static final String NS = "xmlns:mdsys=\"http://www.oracle.com/2006/mdsys\"";
  static final String TEST_REQUEST = "<mdsys:SdoTestRequest " + NS + "/>";

  static String post(String body) throws Exception {
    return WebApp.post("/SpatialWSXmlServlet", "text/xml", body);
  }

  @Test
  public void testRequestGivesTestResponse() throws Exception {
    String r = post(TEST_REQUEST);
    assertTrue(r.startsWith("200\n") && r.contains("mdsys:SdoTestResponse"), r);
    // The same request sent form-encoded must work too; spaces go as %20, not URLEncoder's +.
    r = WebApp.post("/SpatialWSXmlServlet", "application/x-www-form-urlencoded",
                    URLEncoder.encode(TEST_REQUEST, "UTF-8").replace("+", "%20"));
    assertTrue(r.contains("mdsys:SdoTestResponse"), r);
  }

  @Test
  public void wfsAndCswXmlServletsPostToTheXmlInterface() throws Exception {
    for (String path : new String[] { "/xmlwfsservlet", "/xmlcswservlet" }) {
      String r = WebApp.post(path, "text/xml", TEST_REQUEST);
      assertTrue(r.startsWith("200\n") && r.contains("mdsys:SdoTestResponse"), r);
    }
  }

  @Test
  public void envelopeIsDispatchedInItsWorkspace() throws Exception {
    String r = post("<mdsys:SdoRequest " + NS + "><mdsys:SdoRequestHeader workspace_id=\"WS1\"/>" +
                    "<mdsys:SdoRequestBody>" + TEST_REQUEST + "</mdsys:SdoRequestBody></mdsys:SdoRequest>");
    assertTrue(r.startsWith("200\n") && r.contains("mdsys:SdoTestResponse"), r);
  }

  @Test
  public void unknownRequestsAndOtherMethodsAreRefused() throws Exception {
    String r = post("<mdsys:SdoNoSuchRequest " + NS + "/>");
    assertTrue(r.contains("<mdsys:SdoWsError>This request was not recognized.</mdsys:SdoWsError>"), r);
    // Text that is not XML gives status 500, while a GET gives status 200 with a plain refusal.
    assertTrue(post("no xml here").startsWith("500\n"));
    assertEquals("200\nGet interface not supported", WebApp.get("/SpatialWSXmlServlet").trim());
  }

  @Test
  public void anonymousXmlCallRunsAsTheHandlersAnonymousXmlUser() throws Exception {
    List<String> said = new ArrayList<>();
    Handler h = new Handler() {
      public void publish(LogRecord r) { said.add(r.getMessage()); }
      public void flush() { }
      public void close() { }
    };
    // The logger is held in a local while the handler is attached, since java.util.logging may
    // drop unreferenced loggers; the finally block detaches it so later calls don't add to this
    // list.
    Logger log = Logger.getLogger("oracle.spatial.ws.svrproxy.SdoWsMultiplexer");
    log.addHandler(h);
    try {
      post(TEST_REQUEST);
    } finally {
      log.removeHandler(h);
    }
    assertTrue(said.contains("Set user ANONYMOUS_XML"), said.toString());
  }
}
