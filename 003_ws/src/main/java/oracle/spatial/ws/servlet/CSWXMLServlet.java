/*
 * Variant of CSWServlet for the XML interface. GET requests go through the parent's handling with
 * XML interface properties, and POST requests are handed to SdoWsXmlServlet.
 */
package oracle.spatial.ws.servlet;

import java.io.IOException;

import javax.servlet.ServletConfig;
import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import oracle.spatial.util.Logger;
import oracle.spatial.ws.svrproxy.SdoWsXmlServlet;

public class CSWXMLServlet extends CSWServlet
{
	private static Logger logger = Logger.getLogger("oracle.spatial.ws.servlet.CSWXMLServlet");
  /**
   * Makes the inherited doGet read the XML interface properties.
   */
  public boolean isXMLInterface()
  {
    return true;
  }

  public void doGet(HttpServletRequest req, 
										     HttpServletResponse res)
                                     throws ServletException, IOException
  {
	logger.finest("CSW doGet has started");
	super.doGet(req, res);
  }
  
  public void doPost(HttpServletRequest request, 
										     HttpServletResponse response)
                                     throws ServletException, IOException
  {
	  logger.finest("CSW doPost has started");
	  SdoWsXmlServlet xmlServlet = new SdoWsXmlServlet();
	  // A new SdoWsXmlServlet is created for each POST and handles the whole request and response.
	  xmlServlet.doPost(request, response);
  }

  /**
   * Returns information about this servlet
   */

  public String getServletInfo()
  {
    return "Supports HTTP GET interface for a) GetCapabilities Request for "+
           "XML interface based CSW and b) CSW Record type XSDs";
  }
  
  
    public void init(ServletConfig config) throws ServletException
  {
	  logger.info("Initializing CSWXMLServlet");
    // Runs the parent's cache load, so a failed load here also only logs a warning.
    super.init(config);
  }

}
