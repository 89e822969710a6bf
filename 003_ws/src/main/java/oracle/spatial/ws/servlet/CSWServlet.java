/*
 * Answers CSW HTTP GET requests with XML: a capabilities document, a record by id, or the XSD for
 * one or more record types. Each doGet first fills shared static settings (the XSD directories and
 * the servlet directory). It then gets the CSW cache and a connection for the configured cache id,
 * loading the cache with the admin data source on first use. Request parameters are matched by
 * name without regard to case, and the REQUEST value picks the branch; without a known REQUEST,
 * the recordTypeId parameter chooses the XSD. Every failure in doGet ends as an
 * ows:ExceptionReport with code CSW-1025, built by generateExceptionElement.
 */
package oracle.spatial.ws.servlet;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.sql.Connection;
import java.sql.DriverManager;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.StringTokenizer;

import javax.servlet.ServletConfig;
import javax.servlet.ServletException;
import javax.servlet.ServletOutputStream;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import oracle.jdbc.driver.OracleDriver;
import oracle.spatial.csw.CSWCacheLoader;
import oracle.spatial.csw.CSWCacheManager;
import oracle.spatial.csw.CSWConstants;
import oracle.spatial.csw.CSWProcessor;
import oracle.spatial.csw.CSWResultSetCache;
import oracle.spatial.util.JDBCAdapter;
import oracle.spatial.util.Logger;
import oracle.spatial.ws.CacheLoader;
import oracle.spatial.ws.WSProperties;
import oracle.xml.parser.v2.XMLDocument;
import oracle.xml.parser.v2.XMLElement;

import org.w3c.dom.Document;

/**
 * Serves CSW GetCapabilities, GetRecordById and record type XSDs over HTTP GET.
 */
public class CSWServlet extends HttpServlet
{
  /**
   * Shared by all requests and instances, taken from CSWCacheLoader on each request.
   */
  public static CSWCacheManager cm = null;
  /**
   * Result set cache for the same cache id, reassigned on every request alongside cm.
   */
  public static CSWResultSetCache cswResultSetCache=null;
  /**
   * Gates the extra console output in doGet and print; nothing shown here sets it to true.
   */
  static boolean debug = false;
  private static final OracleDriver driver = new OracleDriver();
  private static Logger logger = Logger.getLogger("oracle.spatial.ws.servlet.CSWServlet");

  /**
   * Writes only XML to the response: the chosen document on success, or an exception report
   * otherwise. Each document is printed into a byte buffer first and then written as one line. The
   * checks run in this order: GetCapabilities, GetRecordById, the multiple-id XSD path, then the
   * single-id XSD path, and each branch returns after writing.
   */
  public void doGet(HttpServletRequest req, HttpServletResponse res)
       throws ServletException, IOException
  {
    ServletOutputStream out = res.getOutputStream();

    try
    {
      // Runs before any XSD work, because it fills the XSD directories from properties while they
      // are still empty.
      setConstants();
      CSWProcessor.loadExceptionMessageBundle();
      // isXMLInterface decides which property set is read, so the XML subclass gets its own URIs
      // from the same code.
      Hashtable props = WSProperties.getProperties(req, isXMLInterface());
      String server =(String)props.get("SERVICE_URI_PREFIX");
      String getURI =(String)props.get("CSW_GET_URI_PATTERN");
      String postURI =(String)props.get("SERVICE_URI_PATTERN");

      if(debug)
      {
        System.out.println("getURI :"+	"http://"+req.getServerName()+":"+req.getServerPort()+"/"+"wfsservlet");
      }
      if(debug)
      {
        System.out.println("postURI :"+	"http://"+req.getServerName()+":"+req.getServerPort()+"/"+"SpatialWS051103-context-root/SpatialWS051103SoapHttpPort");
      }
      if(debug)
      {
        System.out.println("getURI :"+	"http://"+req.getServerName()+":"+req.getServerPort()+"/"+getURI);
      }
      if(debug)
      {
        System.out.println("postURI :"+	"http://"+req.getServerName()+":"+req.getServerPort()+"/"+postURI);
      }
      // Without SERVICE_URI_PREFIX, the servlet directory always comes from CSW_SERVLET_DIR. With
      // it, the prefix plus the GET pattern is used only while SERVLET_DIR is still null or empty,
      // so the first such request fixes the value for all later ones.
      if(server== null)
      {
        CSWConstants.SERVLET_DIR = WSProperties.getProperty("CSW_SERVLET_DIR");
      }
      else
      {
        if(CSWConstants.SERVLET_DIR==null||CSWConstants.SERVLET_DIR.equals(""))
        {
          CSWConstants.SERVLET_DIR = server+getURI;
        }
      }

      String cswCacheId = WSProperties.getProperty("CSW_CACHE_ID");
      String adminConnName = WSProperties.getProperty("CSW_ADMIN_CONN_NAME");

      // the one driver instance: registering it again does nothing
      DriverManager.registerDriver(driver);
      Connection conn = null;

      // A missing cache is loaded with a connection from the admin data source and then fetched
      // again; an existing cache supplies its own stored connection. Either way, conn, cm and
      // cswResultSetCache are set before any parameter is parsed.
      cm = CSWCacheLoader.getCache(cswCacheId);
      if (cm == null)
      {
        conn = JDBCAdapter.getOracleConnection(CacheLoader.getConnection(JDBCAdapter.getDataSource( new String[]
                                 { adminConnName })[0]));
        CSWCacheLoader.load(cswCacheId, conn);
        cm = CSWCacheLoader.getCache(cswCacheId);
        cswResultSetCache = CSWCacheLoader.getResultSetCache(cswCacheId);
      }
      else
      {
        conn = CSWCacheLoader.getCacheConnection(cswCacheId);
        cswResultSetCache = CSWCacheLoader.getResultSetCache(cswCacheId);
      }

      res.setContentType("text/xml");

      int recordTypeId = -1;
      ArrayList recordTypeIdList = new ArrayList();
      String request = null;
      // holds both the ACCEPTVERSIONS and the VERSION parameter
      String version= null;
      String service = null;
      // A value with a comma is kept as a list of string tokens, so "3,5" gives ["3","5"] and
      // leaves recordTypeId at -1. A single value must parse as an integer, or the
      // NumberFormatException becomes the CSW-1025 report.
      if (req.getParameter("recordTypeId") != null)
      {
        if (req.getParameter("recordTypeId").indexOf(",") > -1)
        {
          StringTokenizer st = new StringTokenizer(req.getParameter("recordTypeId"), ",");
          while (st.hasMoreTokens())
          {
            recordTypeIdList.add(st.nextToken());
          }
        }
        else
        {
          recordTypeId = new Integer(req.getParameter("recordTypeId")).intValue();
        }
      }

      print("recordTypeId : " + recordTypeId);
      print("recordTypeIdList.count : " + recordTypeIdList.size());

      String acceptFormats = null;
      Enumeration e = req.getParameterNames();
      // Parameter names are compared in upper case, so request, REQUEST and Request all match. The
      // values are compared exactly, so GetCapabilities must match in case.
      while (e.hasMoreElements())
      {
        String key= (String)e.nextElement();
        if(key != null  )
        {


          if (key.toUpperCase().equals("REQUEST"))
          {
            request=req.getParameter(key);
          }

          if (key.toUpperCase().equals("SERVICE"))
          {
            service=req.getParameter(key);
          }

          // Only the token 2.0.0 is accepted: "1.0.0,2.0.0" yields 2.0.0, while "1.0.0" alone
          // yields notsupported, which the version check below rejects. VERSION writes the same
          // variable, so whichever of the two names the enumeration visits last decides the value.
          if (key.toUpperCase().equals("ACCEPTVERSIONS"))
          {
            StringTokenizer st = new StringTokenizer(req.getParameter(key), ",");
            while (st.hasMoreTokens())
            {
              String s =st.nextToken();
              if(s.equals("2.0.0")) version =s;
            }	
            if(version==null||!version.equals("2.0.0"))
            {
              version="notsupported";
            }
          }


          if (key.toUpperCase().equals("VERSION"))
          {
            version=req.getParameter(key);
          }

          if (key.toUpperCase().equals("ACCEPTFORMATS"))
          {
            StringTokenizer st = new StringTokenizer(req.getParameter(key), ",");
            while (st.hasMoreTokens())
            {
              String s =st.nextToken();
              if(s.equals("text/xml")) acceptFormats =s;
            }	
            if(acceptFormats==null||!acceptFormats.equals("text/xml"))
            {
              acceptFormats="notsupported";
            }
          }

        }
      }

      if(request!=null&&request.equals("GetCapabilities"))
      {
        // A missing SERVICE, version or format passes; only a value that is present and differs
        // from CSW, 2.0.0 or text/xml is rejected.
        if (service!=null&&!service.equals("CSW"))
        {
          throw new Exception("Requested service is not supported.");
        }
        if (version!=null&&!version.equals("2.0.0"))
        {
          throw new Exception("Requested version is not supported.");
        }
        if (acceptFormats!=null&&!acceptFormats.equals("text/xml"))
        {
          throw new Exception("Requested format is not supported.");
        }
        XMLDocument doc = cm.computeCSWCapabilities(conn,server+getURI,server+postURI);

        ByteArrayOutputStream o = new ByteArrayOutputStream();
        doc.getDocument().print(o);
        o.close();
        out.println(o.toString());
        return;
      }


      if(request!=null&&request.equals("GetRecordById"))
      {
        if (service!=null&&!service.equals("CSW"))
        {
          throw new Exception("Requested service is not supported.");
        }
        if (version!=null&&!version.equals("2.0.0"))
        {
          throw new Exception("Requested version is not supported.");
        }
        if (acceptFormats!=null&&!acceptFormats.equals("text/xml"))
        {
          throw new Exception("Requested format is not supported.");
        }
        // Record lookup and document building happen in DoGetGetRecordByIdCSW; this branch only
        // checks parameters and writes the result as UTF-8.
        XMLDocument doc = DoGetGetRecordByIdCSW.doGetGetRecordByIdCSW(conn,req,res,server,getURI,postURI,service,version,cm,cswResultSetCache);
        ByteArrayOutputStream o = new ByteArrayOutputStream();
        doc.setEncoding("UTF-8");
        doc.getDocument().print(o);
        o.close();
        out.println(o.toString());
        return;
      }



      // Reached only when REQUEST is neither supported name, so the rest of the method serves
      // record type XSDs and needs a recordTypeId.
      if (recordTypeId == -1 && recordTypeIdList.size() == 0)
      {
        throw new Exception("Invalid input provided");
      }

      // Each listed id is looked up unchanged as a string key in the id-to-name map, and its name
      // segment is collected. The XSD itself comes from the first id whose type has an XSD
      // reference. For "3,5", if only type 5 has a reference, that XSD is used, and both name
      // segments go to removeRedundantXSDElements.
      if (recordTypeIdList.size() > 0)
      { // handle multiple types
        ArrayList defaultBaseTypes = new ArrayList();

        Document xsdDoc = null;
        for (int i = 0; i < recordTypeIdList.size(); i++)
        {
          String  rtName = (String)cm.getRtIdRtNameMap().get(recordTypeIdList.get(i));

	  defaultBaseTypes.add(CSWProcessor.getNameSegment(rtName));

          if (xsdDoc == null)
          {
            String ref = cm.getrtXSDRef(rtName);

            if (ref != null)
            {
              xsdDoc = cm.getrtRefXSD(ref);
            }
          }
        }



ByteArrayOutputStream o = new ByteArrayOutputStream();

        // Happens when no listed type has an XSD reference, which includes ids absent from the
        // map.
        if (xsdDoc == null)
        {
          throw new Exception("Invalid record Id provided");
        }
        CSWProcessor.removeRedundantXSDElements(xsdDoc, defaultBaseTypes);


        ((XMLDocument)xsdDoc).setEncoding("UTF-8");
        ((XMLDocument)xsdDoc).print(o);
        o.close();
        out.println(o.toString());
        return;
      }

      ByteArrayOutputStream o = null;

      // For a single record type id given.

      String rt = (String)cm.getRtIdRtNameMap().get(""+recordTypeId);

            // The map is keyed by strings, so the single id is looked up as ""+recordTypeId; an
            // unknown id gives null here.
            if (rt == null)
            {
              throw new Exception("Invalid record type id provided.");
            }
      print("fullQualifiedRtName : " + rt);
      String xsdRef = cm.getrtXSDRef(rt);


      // A type without an XSD reference serves its stored DescribeRecordType document from the
      // type info table unchanged. A type with a reference serves the referenced XSD after
      // removeRedundantXSDElements prunes it against this type's name segment.
      if (xsdRef == null)
      {

        Document xsdDoc = (Document)((Hashtable)cm.getTypeInfo().get(rt)).get(CSWConstants.DESCRIBERECORDTYPE);

        o = new ByteArrayOutputStream();
        ((XMLDocument)xsdDoc).setEncoding("UTF-8");

        ((XMLDocument)xsdDoc).print(o);
        o.close();
        out.println(o.toString());
      } else

      {
      ArrayList defaultBaseTypes = new ArrayList();
      defaultBaseTypes.add(CSWProcessor.getNameSegment(rt));
        Document xsdDoc = cm.getrtRefXSD(xsdRef);
        CSWProcessor.removeRedundantXSDElements(xsdDoc, defaultBaseTypes);


	// print it 
        o = new ByteArrayOutputStream();

        ((XMLDocument)xsdDoc).print(o);
        o.close();
        out.println(o.toString());

      }
    }
    catch (Exception ex)
    {
      logger.fatal(ex);
      // Every exception, including bad input, ends here with the same CSW-1025 report; the
      // exception itself appears only in the log, and no locator is set.
      XMLElement elem = (XMLElement)generateExceptionElement("CSW-1025", null);
      ByteArrayOutputStream o = new ByteArrayOutputStream();
      ((XMLDocument)elem.getOwnerDocument()).print(o);
      o.close();


      out.println(o.toString());

    }
  }



  /**
   * Builds an ows:ExceptionReport (version 0.3.0) holding one ows:Exception and one
   * ows:ExceptionText. The exceptionCode and locator attributes are each added only when not null,
   * and the text is CSWProcessor's message for the code. The method returns the report element, so
   * callers print its owner document to send the whole report.
   */
  public static XMLElement generateExceptionElement(String code, String locator)
  {

    String exceptionText =CSWProcessor.getExceptionCode(code);
    XMLDocument exceptionReportDoc = null;
    String exceptionReport = "ows:ExceptionReport";
    String exception = "ows:Exception";
    String ver = "0.3.0";
   
    
    XMLElement elem = null;
    XMLElement reportElem = null;
    XMLElement exceptionElem = null;

    final String OWS_URL = CSWConstants.OWS_URL;

    exceptionReportDoc = new XMLDocument();
    elem = (XMLElement)exceptionReportDoc.createElementNS(OWS_URL, exceptionReport);
    ((XMLDocument)elem.getOwnerDocument()).setEncoding("UTF-8");
    elem.setAttribute("version",ver);
    exceptionReportDoc.appendChild(elem);
    reportElem = elem;

    elem = (XMLElement)exceptionReportDoc.createElementNS(OWS_URL, exception);
    reportElem.appendChild(elem);
    if(code!=null) elem.setAttribute("exceptionCode",code);
    if(locator!=null) elem.setAttribute("locator",locator);
    exceptionElem = elem;
    elem = (XMLElement)exceptionReportDoc.createElementNS(OWS_URL, "ows:ExceptionText");
    exceptionElem.appendChild(elem);
    elem.appendChild(exceptionReportDoc.createTextNode(exceptionText));

    return reportElem;

  }
  /**
   * Initializes the servlet
   */

  public void init(ServletConfig config) throws ServletException
  {
	  // A failed cache load only logs a warning, so the servlet still starts and doGet loads the
	  // cache on the first request.
	  try
	  {
		  logger.info("Initializing CSWServlet");
		  CSWCacheLoader.loadCache();	  
	  }
	  catch(Exception ex)
	  {
		  if(logger != null)
			  logger.finest(ex);
		  else
			  ex.printStackTrace(System.err);
		  logger.warn("Metadata and/or DataSources have not been set for Catalog Service for the Web (CSW). " +
						"Please publish Record(s) and/or setup DataSources to use CSW service. " +
		  "If you are not using CSW, please ignore this warning.");
	  }
  }

  /**
   * Returns information about this servlet
   */

  public String getServletInfo()
  {
    return "Supports HTTP GET interface for a) GetCapabilities Request for "+
           "SOAP interface based CSW and b) CSW Record type XSDs";
  }


  /**
   * Synchronized because it writes static CSWConstants fields shared by all requests. Each
   * directory is read from properties only while it is empty. The extension directory falls back
   * to the main XSD directory when its property is empty too, so CSW_XSD_DIR set and
   * CSW_EX_XSD_DIR empty leaves both pointing to the same directory.
   */
  private static synchronized void setConstants()
  {
    if (CSWConstants.CSW_XSD_DIR.equals(""))
    {
      CSWConstants.CSW_XSD_DIR = WSProperties.getProperty("CSW_XSD_DIR");
    }
    if (CSWConstants.CSW_EX_XSD_DIR.equals(""))
    {
      CSWConstants.CSW_EX_XSD_DIR = WSProperties.getProperty("CSW_EX_XSD_DIR");
    }
    if (CSWConstants.CSW_EX_XSD_DIR.equals(""))
    {
      CSWConstants.CSW_EX_XSD_DIR = CSWConstants.CSW_XSD_DIR;
    }
  }


  static void print(String str)
  {
    if (debug)
    {
      System.out.println(str);
    }
  }


   /**
    * Returns false here, which selects the non-XML property set in doGet.
    */
   public boolean isXMLInterface()
  {
    return false;
  }

}
