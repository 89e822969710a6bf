package oracle.spatial.ws.servlet;

import java.io.IOException;
import java.util.logging.Logger;

import javax.servlet.ServletConfig;
import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import oracle.spatial.ws.svrproxy.SdoWsXmlServlet;

/**
 * This Servlet is an extension of the WFSServlet that supports the XML interface.
 * GET requests are handled by the WFSServlet, POST requests by the SdoWsXmlServlet.
 *
 */
public class WFSXMLServlet extends WFSServlet {
    
    private static final long serialVersionUID = 1556689122333450826L;
    
    private static final Logger logger = Logger.getLogger(WFSXMLServlet.class.getName());

    // This servlet supports the XML interface.
    public boolean isXMLInterface() {
        // Reports true, unlike KMLServlet.
        return true;
    }

    /**
     * Supports HTTP GET interface.
     * @param req Servlet Request
     * @param resp Servlet Response
     * @throws ServletException
     * @throws IOException
     */
    public void doGet(HttpServletRequest req, HttpServletResponse resp)
        throws ServletException, IOException {
        logger.finest("doGet has started");
        // GET behaves exactly as in WFSServlet; only a trace line is added.
        super.doGet(req, resp);
        return;
    }

    /**
     * Supports HTTP POST interface by delegating to the SdoWsXmlServlet.
     * @param req Servlet Request
     * @param resp Servlet Response
     * @throws ServletException
     * @throws IOException
     */
    public void doPost(HttpServletRequest req, HttpServletResponse resp)
        throws ServletException, IOException {
        logger.finest("doPost has started");
        // A new handler is built for every POST, so no handler state carries over between
        // requests.
        SdoWsXmlServlet handler = new SdoWsXmlServlet();
        handler.doPost(req,resp);
        return;
    }

    /**
     * Initializes this servlet.
     * @param sc
     * @throws ServletException
     */
    public void init(ServletConfig sc) throws ServletException {
        logger.info("Initializing WFSXMLServlet");
        // The parent's initialisation still runs after the log line.
        super.init(sc);
    }
    
    public String getServletInfo() {
        return "Supports HTTP GET interface for a) GetCapabilities Request for XML interface based WFS " +
                "b) Feature type XSDs and c) XSDs related to XMLType column for relational-based feature types.";
    }

}
