package oracle.spatial.ows.exception;

import static oracle.spatial.wfs.WFSConstants.OWS_URL;

import oracle.spatial.wfs.WFSUtil;
import oracle.xml.parser.v2.XMLDocument;
import oracle.xml.parser.v2.XMLElement;

/** Writes an OWSException as the ows:ExceptionReport of WFS 1.1.0. */
public class WFS11ExceptionHandler {
  /**
   * &lt;ows:ExceptionReport version="1.0.0"&gt;&lt;ows:Exception exceptionCode=".." locator=".."&gt;
   * &lt;ows:ExceptionText&gt;message&lt;/ows:ExceptionText&gt;..., the root of a new document.
   */
  public XMLElement createExceptionReport(OWSException e) {
    XMLDocument doc = new XMLDocument();
    XMLElement report = WFSUtil.add(doc, OWS_URL, "ows:ExceptionReport", null);
    report.setAttribute("version", "1.0.0");
    XMLElement ex = WFSUtil.add(report, OWS_URL, "ows:Exception", null);
    ex.setAttribute("exceptionCode", e.getCode());
    if (e.getLocator() != null)
      ex.setAttribute("locator", e.getLocator());
    WFSUtil.add(ex, OWS_URL, "ows:ExceptionText", e.getMessage());
    return report;
  }
}
