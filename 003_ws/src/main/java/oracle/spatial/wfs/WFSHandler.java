package oracle.spatial.wfs;

import oracle.xml.parser.v2.XMLDocument;

import org.w3c.dom.Element;

/**
 * Shapes the payloads of the WFS SOAP endpoint (WFSWSImpl).
 */
public class WFSHandler {

  /**
   * The payload for a handler's response: the response itself, or, when there is none because
   * the request failed, an ogc:ServiceExceptionReport saying so.
   */
  public static Element processResponse(Element response) {
    if (response != null)
      return response;
    XMLDocument doc = new XMLDocument();
    Element report = doc.createElementNS("http://www.opengis.net/ogc", "ogc:ServiceExceptionReport");
    report.setAttribute("version", "1.2.0");
    Element e = doc.createElementNS("http://www.opengis.net/ogc", "ogc:ServiceException");
    e.setTextContent("The request could not be processed.");
    report.appendChild(e);
    doc.appendChild(report);
    return report;
  }
}
