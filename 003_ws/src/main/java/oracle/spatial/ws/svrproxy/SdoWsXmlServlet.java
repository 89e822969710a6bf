/*
 * Provides an HTTP servlet for anonymous XML requests, posted either as raw XML or URL-encoded.
 * doPost reads the whole body, decodes it when it looks URL-encoded and parses it with entity
 * expansion turned off. It dispatches the root element to SdoWsMultiplexer as an anonymous XML
 * call and writes the result back, with status 400 when the result is an ows:ExceptionReport. init
 * sets the config file paths, and GET only returns a message.
 */
package oracle.spatial.ws.svrproxy;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.net.URLDecoder;

import javax.servlet.ServletConfig;
import javax.servlet.ServletException;
import javax.servlet.ServletInputStream;
import javax.servlet.ServletOutputStream;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.xml.transform.OutputKeys;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import oracle.spatial.esapi.DataValidator;
import oracle.spatial.util.Logger;
import oracle.spatial.ws.WSProperties;
import oracle.xml.parser.v2.DOMParser;

import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class SdoWsXmlServlet extends HttpServlet
{
    private static Logger logger = 
      Logger.getLogger("oracle.spatial.ws.svrproxy.SdoWsXmlServlet");

    public void doGet(HttpServletRequest req, HttpServletResponse res) 
        throws ServletException, IOException
    {
        // Writes a plain message with the default status; no request is processed.
        ServletOutputStream out = res.getOutputStream();
        out.println("Get interface not supported");
        out.flush(); 
        logger.error("Get interface not supported");
    }
    
    public void doPost(HttpServletRequest req, HttpServletResponse res) 
        throws ServletException, IOException
    {
        logger.info("Make Spatial Request (XML interface) ...");
        logger.finest("WSConfig file = " + WSProperties.getPath()); 
        logger.finest("WFSConfig file = " + WSProperties.getWFSConfigPath()); 
        logger.finest("CSWConfig file = " + WSProperties.getCSWConfigPath()); 
        logger.info("Logging Level = "+WSProperties.getProperty("LOG_LEVEL"));
        logger.info("Global Logging Level = "+Logger.getGlobalLevel());
        try
        {
            DOMParser p = new DOMParser();
            // Do not expand entity references in client-supplied XML
            p.setAttribute(DOMParser.EXPAND_ENTITYREF, Boolean.FALSE);
            ServletInputStream sin = req.getInputStream();
            ByteArrayOutputStream bos = new ByteArrayOutputStream();
            int ch;
            // The full body is buffered in memory before any decoding, because the URL-encoding
            // test needs the complete text.
            while((ch=sin.read())!=-1)
            {
                bos.write(ch);
            }
            sin.close();
            bos.flush();
            bos.close();
            
            String requestString;
            // The body is treated as URL-encoded only when it has neither a "<" nor a space. For
            // example, "xml=%3Ca%2F%3E" decodes to "xml=<a/>". The test uses the platform default
            // charset.
            if((bos.toString().indexOf("<")<0)&&(bos.toString().indexOf(" ")<0))
            {
                String encodedRequest = bos.toString();
                requestString=URLDecoder.decode(encodedRequest,"UTF-8");
            }
            else
              {
                requestString=bos.toString("UTF-8");
              }
            // Drops everything before the first "<", so "xml=<a/>" becomes "<a/>". A body with no
            // "<" throws StringIndexOutOfBoundsException here, which is rethrown as a
            // ServletException.
            requestString = requestString.substring(requestString.indexOf("<"));
            logger.finest("requestString: " + requestString);

            // The decoded string is turned back into bytes in the declared request encoding, or
            // UTF-8 when none is declared.
            String encoding = req.getCharacterEncoding();
            p.parse(new ByteArrayInputStream(encoding==null ? 
                requestString.getBytes("UTF-8") : requestString.getBytes(encoding)));
    
            // getFirstRealChildNode skips comments and processing instructions before the root
            // element. userName is null because the anonymous call type replaces it with the
            // configured XML user.
            Element elem = SdoWsMultiplexer.invokeHandler
              ((Element)getFirstRealChildNode(p.getDocument()), 
               SdoWsMultiplexer.ANONYMOUS_XML_CALL, null, null,
               WSProperties.getProperties(req,true));
            // The response charset matches the declared request encoding after sanitizing, or is
            // UTF-8 when none is declared.
            res.setContentType("text/xml; charset=" +
                (encoding == null ? "UTF-8" : DataValidator.sanitize(encoding, true)));

            if (elem.getTagName().equalsIgnoreCase("ows:ExceptionReport")) {
                res.setStatus(HttpServletResponse.SC_BAD_REQUEST);
            }

            ServletOutputStream sout = res.getOutputStream();

            Transformer tr = TransformerFactory.newInstance().newTransformer();
            DOMSource srcDoc = new DOMSource(elem);
            StreamResult strmRst = new StreamResult(sout);

            // Without a declared request encoding the transformer keeps its default output
            // encoding.
            if (encoding != null) {
                tr.setOutputProperty(OutputKeys.ENCODING,
                    DataValidator.sanitize(encoding, true));
            }
            tr.transform(srcDoc, strmRst);
        }
        catch(Exception e)
        {
            e.printStackTrace();
            // Every failure, including a null result from the multiplexer, reaches the container
            // as a ServletException that carries only the message.
            throw new ServletException(e.getMessage());
        }
    }


    /**
     * Sets the same config paths as SdoWsService.init but loads no caches.
     */
    public void init(ServletConfig config) 
        throws ServletException
    {
        logger.info("Initialize SpatialWS XML Servlet ...");

        String rootPath=config.getServletContext().getRealPath("/"); 
        WSProperties.setRootPath(rootPath);
        WSProperties.setPath(rootPath +"/WEB-INF/conf/WSConfig.xml");
        WSProperties.setWFSConfigPath(rootPath +"/WEB-INF/conf/WFSConfig.xml");
        WSProperties.setCSWConfigPath(rootPath +"/WEB-INF/conf/CSWConfig.xml");
        String ws = WSProperties.getPath();
        logger.info("Ws Configure file is "+ ws);

        WSProperties.setLogProperties();
        logger.info("Global Logging Level = "+Logger.getGlobalLevel());
    }



  /**
   * Returns the first child of type ELEMENT_NODE, or null when root has no children or no element
   * child.
   */
  public static Node getFirstRealChildNode(Node root) {
    if (!root.hasChildNodes()) return null;
    
    NodeList nl = root.getChildNodes();
    for (int i = 0; i < nl.getLength(); i++) {
      Node n = nl.item(i);
      if (n.getNodeType() == Node.ELEMENT_NODE) return n;
    }
    return null;
  }
}
