/*
 * Posts SOAP envelopes to the CXF endpoint of the web app and checks that the XML interface's
 * answers come back inside the SOAP body: the test request, an unknown request and request
 * envelopes with workspace and conference headers. soap() wraps a payload in Envelope and Body and
 * posts it as text/xml.
 */
package oracle.spatial.ws.svrproxy;

import static org.junit.jupiter.api.Assertions.assertTrue;

import oracle.spatial.ws.WebApp;

import org.junit.jupiter.api.Test;

/** SOAP requests to WFSWSImpl under CXF in the running web app. */
public class WfsSoapTest {
  static String soap(String payload) throws Exception {
    return WebApp.post("/services/SpatialWSSoapHttpPort", "text/xml",
        "<soap:Envelope xmlns:soap=\"http://schemas.xmlsoap.org/soap/envelope/\"><soap:Body>" +
        payload + "</soap:Body></soap:Envelope>");
  }

  @Test
  public void testRequestGivesTestResponse() throws Exception {
    String r = soap(XmlInterfaceTest.TEST_REQUEST);
    assertTrue(r.startsWith("200\n") && r.contains("<soap:Body><mdsys:SdoTestResponse"), r);
    r = soap("<mdsys:SdoNoSuchRequest " + XmlInterfaceTest.NS + "/>");
    assertTrue(r.contains("<mdsys:SdoWsError>This request was not recognized.</mdsys:SdoWsError>"), r);
  }

  @Test
  public void requestEnvelopeRunsAsAnonymousSoapCall() throws Exception {
    String r = soap(SdoWsServiceExample.request("workspace_id=\"W2\"", XmlInterfaceTest.TEST_REQUEST));
    assertTrue(r.startsWith("200\n") && r.contains("<soap:Body><mdsys:SdoTestResponse"), r);
    r = soap(SdoWsServiceExample.request("conference_action=\"Publish Request\" conference_participants=\"alice bob\"",
                                         XmlInterfaceTest.TEST_REQUEST));
    String id = SdoWsServiceExample.conferenceId(r);
    // The id must be digits, showing that even an anonymous caller can publish a conference.
    assertTrue(id.matches("\\d+"), r);
    // the anonymous caller is no participant, so the handler refuses and the request fails
    r = soap(SdoWsServiceExample.request("conference_action=\"Inspect Request\" conference_id=\"" + id + "\"", ""));
    // The refusal still comes with status 200; the failure shows only as an
    // ogc:ServiceExceptionReport inside the SOAP body.
    assertTrue(r.startsWith("200\n") && r.contains("<soap:Body><ogc:ServiceExceptionReport"), r);
  }
}
