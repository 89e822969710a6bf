/*
 * Serves the HTTP GET interface of the Web Feature Service, answering with XML. doGet reads the
 * query parameters without regard to case and checks SERVICE and VERSION. It then sends the
 * request to one of several paths: GetCapabilities, DescribeFeatureType 1.1.0, GetFeature 1.1.0, a
 * cached or regenerated XSD for an XMLType column or its wrapper, or a WFS 1.0.0 feature type
 * schema. Every path uses one pooled connection, taken through getConnection and closed in the
 * finally block, and a CacheManager that each request reassigns. Any failure becomes an XML
 * exception report, written by the same finally block. init must run first, because it loads the
 * cache and the DataSource that getConnection relies on.
 */
package oracle.spatial.ws.servlet;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.net.URL;
import java.sql.CallableStatement;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Timestamp;
import java.sql.Types;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.StringTokenizer;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantLock;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.servlet.ServletConfig;
import javax.servlet.ServletException;
import javax.servlet.ServletOutputStream;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.sql.DataSource;

import oracle.jdbc.OracleConnection;
import oracle.spatial.esapi.DataValidator;
import oracle.spatial.ows.exception.InvalidParameterValueException;
import oracle.spatial.ows.exception.InvalidUpdateSequenceException;
import oracle.spatial.ows.exception.MissingParameterValueException;
import oracle.spatial.ows.exception.OWSException;
import oracle.spatial.ows.exception.OWSExceptionHandlerFactory;
import oracle.spatial.ows.exception.OWSExceptionHandlerType;
import oracle.spatial.util.JDBCAdapter;
import oracle.spatial.wfs.DescribeFeatureTypeProcess;
import oracle.spatial.wfs.GetCapabilitiesProcess;
import oracle.spatial.wfs.GetCapabilitiesRequest;
import oracle.spatial.wfs.VersionNegotiation;
import oracle.spatial.wfs.WFSAdmin;
import oracle.spatial.wfs.WFSConstants;
import oracle.spatial.wfs.WFSUtil;
import oracle.spatial.ws.CacheLoader;
import oracle.spatial.ws.Util;
import oracle.spatial.ws.WSProperties;
import oracle.spatial.ws.cache.CacheConstants;
import oracle.spatial.ws.cache.CacheManager;
import oracle.xdb.XMLType;
import oracle.xml.parser.schema.XMLSchema;
import oracle.xml.parser.schema.XMLSchemaNode;
import oracle.xml.parser.schema.XSDBuilder;
import oracle.xml.parser.schema.XSDElement;
import oracle.xml.parser.v2.XMLDocument;
import oracle.xml.parser.v2.XMLElement;

import org.w3c.dom.Document;

/**
 * The static fields below are shared by every request thread; cacheManager and the WFSConstants
 * values filled by setConstants are written during request handling, not only in init.
 */
public class WFSServlet extends HttpServlet {
  private static final long serialVersionUID = -4839185511067148564L;
  /**
   * Reassigned at the start of every doGet from the WFS_CACHE_ID property, so concurrent requests
   * overwrite it with whatever CacheLoader.getCache returns at that moment.
   */
  public static CacheManager cacheManager = null;
  /**
   * Set once by getDataSource, normally from init; it stays null when the lookup failed, because
   * getDataSource only logs that error.
   */
  private static DataSource ds = null;
  /* Lock guarding connection retrieval from the data source */
  private static Lock connectionLock = new ReentrantLock();
  private final static Logger logger =
    Logger.getLogger(WFSServlet.class.getName());
  /**
   * Keys looked up in the per-request properties table from WSProperties.getProperties; the
   * SERVICE_URI_PREFIX value is put in front of the WFS and SOAP patterns to form the advertised
   * URLs.
   */
  public static final String PROP_SERVICE_URI_PREFIX = "SERVICE_URI_PREFIX";
  public static final String PROP_WFS_URI_PATTERN = "WFS_GET_URI_PATTERN";
  public static final String PROP_CSW_URI_PATTERN = "CSW_GET_URI_PATTERN";
  public static final String PROP_SERVICE_URI_PATTERN =
    "SERVICE_URI_PATTERN";


  /** 
   *  Process the HTTP Get request.
   *  @param request
   *         the HTTP servlet request.
   *  @param response
   *         the HTTP servlet response.
   *  @throws ServletException
   *         in case of error servicing the get request.
   *  @throws IOException
   *         in case of an I/O error.
   */
  public void doGet(HttpServletRequest request,
                    HttpServletResponse response) throws ServletException,
                                                         IOException {

    logger.finest("Enter doGet(...)");
    // Filled only by the catch blocks; the finally block prints it when non-null, so every path of
    // error reporting ends there.
    XMLElement excepRoot = null;


    // Obtained before the try block so that the finally block can still write an exception report
    // when property loading or the connection fails.
    ServletOutputStream out = response.getOutputStream();

    // -1 means no single FEATURETYPEID value was seen; a comma-separated value fills
    // featureTypeIds instead and leaves this at -1.
    int featureTypeId = -1;
    // for WFS 1.0.0
    ArrayList featureTypeIds = new ArrayList();

    String xmlTypeId = null;

    String xmlTypeWrapperId = null;

    String request_type = null;

    // Defaults to 1.1.0, so a request without VERSION is treated as 1.1.0 by the version
    // comparisons; versionSet and versionSetFlag record whether it was actually supplied.
    String version = "1.1.0";
    String service = null;
    // The empty default disables the update-sequence check in the GetCapabilities branch.
    String updateSequence = "";
    Hashtable properties = null;
    //for WFS 1.1 checking
    ArrayList acceptVersions = new ArrayList();
    // Stays null when no SECTIONS parameter is present, and is passed on as null to
    // computeWFSCapabilities.
    ArrayList sections = null;
    ArrayList typeNames = new ArrayList();
    /**
     * Namespace parameter for WFS 1.1 feature type XSDs
     */
    String namespace = null;


    //if the VERSION parameter is set
    int versionSet = 0;
    //also set when the VERSION parameter is present
    int versionSetFlag = 0;

    // set character encoding for input and output
    request.setCharacterEncoding("UTF-8");
    response.setCharacterEncoding("UTF-8");

    String servicePrefix;
    String wfsPrefix;
    String swsPrefix;
    String wfsServletDir;
    OracleConnection conn = null;
    try {
      // The flag from isXMLInterface (false here) selects which properties WSProperties returns; a
      // subclass can override it to get a different set.
      properties = WSProperties.getProperties(request, isXMLInterface());

      servicePrefix = (String)properties.get(PROP_SERVICE_URI_PREFIX);
      wfsPrefix = (String)properties.get(PROP_WFS_URI_PATTERN);
      // this is used in SOAP interface
      swsPrefix = (String)properties.get(PROP_SERVICE_URI_PATTERN);
      // Server name and port are used only in the FINER log messages below.
      Object[] args = { request.getServerName(), request.getServerPort() };
      logger.log(Level.FINER,"getURI :http://{0}:{1}/wfsservlet", args);
      logger.log(Level.FINER,"postURI :http://{0}:{1}/SpatialWS051103-context-root/SpatialWS051103SoapHttpPort", args);

      logger.log(Level.FINER, "getURI :http://{0}:{1}{2}", 
                      new Object[] {args[0], args[1], wfsPrefix} );
      logger.log(Level.FINER, "postURI :http://{0}:{1}{2}", 
                      new Object[] {args[0], args[1],swsPrefix} );

      // Without a SERVICE_URI_PREFIX the servlet directory comes from WFS_SERVLET_DIR; otherwise
      // it is the prefix followed by the WFS pattern, e.g. prefix "P" and pattern "/w" give "P/w".
      if(servicePrefix == null)
      {
        wfsServletDir = WSProperties.getProperty("WFS_SERVLET_DIR");
      }
      else{
        wfsServletDir= servicePrefix+ wfsPrefix;
      }
    // Must run before any exception report is built, since serviceExceptionReporting reads
    // WFSConstants.WFS_EX_XSD_DIR for the schemaLocation.
    setConstants();
      cacheManager =
          CacheLoader.getCache(WSProperties.getProperty("WFS_CACHE_ID"));


      // getConnection retries on SQLException; the connection obtained here is closed in the
      // finally block on every path.
      conn = JDBCAdapter.getOracleConnection(getConnection());


      // Set before any output is written; the DescribeFeatureType 1.1.0 path may replace it
      // through setResponseContentType.
      response.setContentType("text/xml");

      Enumeration paramsEnum = request.getParameterNames();
      String paramName, ucParamName;

      // Names are compared after upper-casing, so "typename" and "TypeName" both match; scalar
      // parameters keep the last value seen, while the list-valued ones (TYPENAME, FEATURETYPEID,
      // SECTIONS, ACCEPTVERSIONS) add to their lists.
      while (paramsEnum.hasMoreElements()) {

        paramName = (String)paramsEnum.nextElement();
        if (paramName != null) {
          ucParamName = paramName.toUpperCase();

          if (ucParamName.equals("REQUEST"))
            request_type = request.getParameter(paramName);
          else if (ucParamName.equals("SERVICE"))
            service = request.getParameter(paramName);
          else if (ucParamName.equals("VERSION")) {
            // VERSION is passed through DataValidator.sanitize before being stored, and every
            // later version comparison uses the sanitized value.
            version =
                DataValidator.sanitize(request.getParameter(paramName),
                                                            true);
            versionSet = 1;
            versionSetFlag = 1;
          } else if (ucParamName.equals("UPDATESEQUENCE"))
            updateSequence = request.getParameter(paramName);
          else if (ucParamName.equals("TYPENAME")) {
            String typeName = request.getParameter(paramName);
            logger.log(Level.FINEST, "typeName: {0}", typeName);
            // Comma-separated names are split, e.g. "a,b" gives [a, b]; StringTokenizer skips
            // empty tokens, so "a,,b" also gives [a, b].
            if (typeName.indexOf(",") > -1) {
              StringTokenizer multipleTypeNames =
                new StringTokenizer(typeName, ",");

              while (multipleTypeNames.hasMoreTokens()) {
                typeNames.add(multipleTypeNames.nextToken());
              }
            } else
              typeNames.add(typeName);
          }  else if (ucParamName.equals("NAMESPACE")) {
              namespace = request.getParameter(paramName);
            }
          else if (ucParamName.equals("FEATURETYPEID")) {
            String featureTypeIdValue = request.getParameter(paramName);
            logger.log(Level.FINEST, "featureTypeId: {0}", featureTypeIdValue);


            if (featureTypeIdValue != null) {
              // "3,5" fills featureTypeIds with 3 and 5 and leaves featureTypeId at -1, while "7"
              // sets featureTypeId to 7; a non-numeric token throws NumberFormatException, which
              // the generic catch turns into a service exception report.
              if (featureTypeIdValue.indexOf(",") > -1) {
                StringTokenizer multipleIds =
                  new StringTokenizer(featureTypeIdValue, ",");
                while (multipleIds.hasMoreTokens()) {
                  featureTypeIds.add(new Integer(multipleIds.nextToken()));

                }
              } else
                featureTypeId = (new Integer(featureTypeIdValue)).intValue();


            }
          } else if (ucParamName.equals("SECTIONS")) {
            String section = request.getParameter(paramName);
            logger.log(Level.FINEST, "sections: {0}", section);
            if (section != null) {
              // The list is created only when SECTIONS is present, so an absent parameter stays
              // null rather than becoming an empty list.
              sections = new ArrayList();
              if (section.indexOf(",") > -1) {
                StringTokenizer sectionTokens =
                  new StringTokenizer(section, ",");

                while (sectionTokens.hasMoreTokens()) {
                  sections.add(sectionTokens.nextToken());
                }
              } else
                sections.add(section);
            }


          } else if (ucParamName.equals("XMLTYPEID"))
            xmlTypeId = request.getParameter(paramName);
          else if (ucParamName.equals("XMLTYPEWRAPPERID"))
            xmlTypeWrapperId = request.getParameter(paramName);
          else if (ucParamName.equals("ACCEPTVERSIONS")) {
              // ACCEPTVERSIONS is sanitized like VERSION and then split on commas into
              // acceptVersions.
              String versions =
                DataValidator.sanitize(request.getParameter(paramName),
                                                            true);
            logger.log(Level.FINEST, "acceptversions: {0}", versions);

            if (versions.indexOf(",") > -1) {
              StringTokenizer multipleTypeNames =
                new StringTokenizer(versions, ",");

              while (multipleTypeNames.hasMoreTokens()) {
                acceptVersions.add(multipleTypeNames.nextToken());
              }
            } else
              acceptVersions.add(versions);
          }

        }
      }
      //end of parameters


      if (request_type != null &&
          request_type.equals("GetCapabilities")) {
        if (service == null) {
          logger.finest("NULL SERVICE PARAM");


          throw new MissingParameterValueException("SERVICE parameter value is missing",
                                                   "Service",
                                                   "WFSServlet.doGet",
                                                   null);

        }

        else if (!service.equals("WFS")) {
          logger.finest("INVALID SERVICE PARAM");


          throw new InvalidParameterValueException("SERVICE parameter value is invalid",
                                                   "Service",
                                                   "WFSServlet.doGet",
                                                   null);

        } else {
          logger.finest("SERVICE PARAM OK");

          // The check applies only to versions other than 1.0.0 that carry a non-empty
          // UPDATESEQUENCE. With a request value of 12 and a server value of 10 it throws
          // InvalidUpdateSequenceException, while 10 against 10 passes. Digits too long for a long
          // make Long.valueOf throw, and the generic catch reports that.
          if (!version.equals("1.0.0") &&
              (updateSequence != null && !updateSequence.equals(""))) {
            if (!WFSUtil.containingOnlyNumbers(updateSequence))
              throw new InvalidParameterValueException("UPDATESEQUENCE parameter must be a long number",
                                                       "updatesequence",
                                                       "WFSServlet.doGet",
                                                       null);

            long updateSeqParam = Long.valueOf(updateSequence);
            long updateSeqFromServer =
              GetCapabilitiesProcess.getUpdateSequenceFromServer(conn);

            if (updateSeqParam > updateSeqFromServer) {
              logger.finest("INVALID UPDATESEQUENCE PARAM");
              throw new InvalidUpdateSequenceException("UPDATESEQUENCE parameter (long) value in the request is greater than the one in the service metadata",
                                                       "updatesequence",
                                                       "WFSServlet.doGet",
                                                       null);
            }
          }


          GetCapabilitiesRequest gReq = new GetCapabilitiesRequest();
          // For 1.0.0 any AcceptVersions list is discarded, so negotiation uses only the VERSION
          // value.
          if (version.equals("1.0.0") && !acceptVersions.isEmpty()) {
            acceptVersions.clear();
          }
          gReq.setAcceptVersions(acceptVersions);
          gReq.setVersion(version);
          // The negotiated version string decides which capabilities document
          // computeWFSCapabilities builds.
          String toReturn =
            VersionNegotiation.negotiateVersion(conn, gReq,  null, cacheManager,
                                             null);


          // The GET and SOAP endpoint URLs advertised in the capabilities are the service prefix
          // followed by each pattern.
          XMLDocument xmlDoc =
            GetCapabilitiesProcess.computeWFSCapabilities(conn,
                                                          servicePrefix +
                                                          wfsPrefix,
                                                          servicePrefix +
                                                          swsPrefix, toReturn,
                                                          cacheManager,
                                                          updateSequence,
                                                          sections);


          // The whole document is printed into memory before any byte reaches out, so a failure
          // while printing leaves the body empty for the exception report.
          ByteArrayOutputStream bos = new ByteArrayOutputStream();
          xmlDoc.setEncoding("UTF-8");
          xmlDoc.getDocument().print(bos);
          bos.close();

          out.write(bos.toByteArray());


        }
      } //end of processing GetCapabilities request

      else if (request_type != null && version.equals("1.1.0") &&
               request_type.equals("DescribeFeatureType"))
      {
        logger.finest("GET KVP request for DescribeFeatureType operation for WFS 1.1.0");


        if (service == null) {
          logger.finest("NULL SERVICE PARAM");


          throw new MissingParameterValueException("SERVICE parameter value is missing",
                                                   "Service",
                                                   "WFSServlet.doGet",
                                                   null);

        } else if (!service.equals("WFS")) {
          logger.finest("INVALID SERVICE PARAM");


          throw new InvalidParameterValueException("SERVICE parameter value is invalid",
                                                   "Service",
                                                   "WFSServlet.doGet",
                                                   null);

        }

        else if (versionSet == 0) {
          logger.finest("MISSING VERSION PARAM");
          throw new MissingParameterValueException("VERSION parameter value is missing",
                                                   "Version",
                                                   "WFSServlet.doGet",
                                                   null);

        } else {
          // to make this thread safe, synchronize on servlet instance
          synchronized (this){
            XMLDocument document =
              DoGetDescribeFeatureType11.doGetDescribeFeatureType11(conn,
     
                                                                                  typeNames,
                                                                                  namespace,
                                                                                  service,
                                                                                  version, 
                                                                                  cacheManager,
                                                                                  wfsServletDir);
            DoGetDescribeFeatureType11.setResponseContentType(request, response,
                                                              version, 
                                                              namespace, typeNames,
                                                              cacheManager);

            ByteArrayOutputStream bos = new ByteArrayOutputStream();
            document.setEncoding("UTF-8");
            document.getDocument().print(bos);
            bos.close();
            out.write(bos.toByteArray());
          }
        }


      }

      else {

        // VERSION is validated before SERVICE here, and only 1.0.0 and 1.1.0 pass; VERSION=2.0.0,
        // for example, raises InvalidParameterValueException with locator Version.
        if (request_type != null && request_type.equals("GetFeature")) {
          if (versionSetFlag == 0 || version == null || version.equals("")) {
            logger.finest("MISSING VERSION PARAM");
            throw new MissingParameterValueException("VERSION parameter value is missing",
                                                     "Version",
                                                     "WFSServlet.doGet",
                                                     null);
          } else if (versionSetFlag != 0 && !version.equals("1.0.0") &&
                     !version.equals("1.1.0")) {
            logger.finest("INVALID VERSION PARAM");
            throw new InvalidParameterValueException("VERSION parameter value is invalid",
                                                     "Version",
                                                     "WFSServlet.doGet",
                                                     null);
          }

          else if (service == null) {
            logger.finest("NULL SERVICE PARAM");


            throw new MissingParameterValueException("SERVICE parameter value is missing",
                                                     "Service",
                                                     "WFSServlet.doGet",
                                                     null);

          } else if (!service.equals("WFS")) {
            logger.finest("INVALID SERVICE PARAM");


            throw new InvalidParameterValueException("SERVICE parameter value is invalid",
                                                     "Service",
                                                     "WFSServlet.doGet",
                                                     null);

          }

          else {
            // 1.1.0 is answered entirely by DoGetGetFeature11; a valid 1.0.0 GetFeature skips this
            // block and is handled by the XSD chain that follows.
            if (version.equals("1.1.0")) {
              XMLDocument document =
                DoGetGetFeature11.doGetGetFeature11(conn, namespace, request,
                                                    response, servicePrefix,
                                                    wfsPrefix, swsPrefix, 
                                                    service, version,
                                                    cacheManager);
              ByteArrayOutputStream baos = new ByteArrayOutputStream();
              document.setEncoding("UTF-8");
              document.getDocument().print(baos);
              baos.close();
              String response_str = baos.toString();
              out.println(response_str);
              // the finally block writes any report and closes the connection
              return;
            }
          }
        }

        // WFS 1.0.0 GetFeature requests continue with the remaining requests

        if (request_type == null) {
          logger.finest("NULL REQUEST PARAM");
          throw new MissingParameterValueException("REQUEST parameter value is missing",
                                                   "Request",
                                                   "WFSServlet.doGet",
                                                   null);

        }     

        else if (xmlTypeId != null) {

          // The table is keyed by Integer id; each entry is itself a Hashtable holding
          // "xmlTypeXsd", "xmlTypeWrapperXsd" and the CacheConstants keys used below. An id absent
          // from the cache leaves xsdDoc null, and the resulting exception is reported through the
          // generic catch.
          Hashtable xmlTypeInfoHt = cacheManager.getXMLTypeInfoHt();

          XMLDocument xsdDoc = null;

          // find the described schema (created during admin)

          if (xmlTypeInfoHt.get(new Integer(xmlTypeId)) != null) {
            xsdDoc =
                (XMLDocument)((Hashtable)xmlTypeInfoHt.get(new Integer(xmlTypeId))).get("xmlTypeXsd");

          }

          ByteArrayOutputStream baos = new ByteArrayOutputStream();
          xsdDoc.print(baos);
          baos.close();
          String response_str = baos.toString();
          out.println(response_str);
        } else if (xmlTypeWrapperId != null) {
          // The cached wrapper XSD is reused unless the database row shows it is stale; staleness
          // is decided by the timestamps queried next.
          Hashtable xmlTypeInfoHt = cacheManager.getXMLTypeInfoHt();
          XMLDocument wrapperXSD = null;

          if (xmlTypeInfoHt.get(new Integer(xmlTypeWrapperId)) != null)
            wrapperXSD =
                (XMLDocument)((Hashtable)xmlTypeInfoHt.get(new Integer(xmlTypeWrapperId))).get("xmlTypeWrapperXsd");

          PreparedStatement pstmt = null;
          ResultSet rset = null;

          try {
            String sqlStr =
              " select lastUpdateTS, lastWrapperGenerateTS from MDSYS.WFS_FeatureTypeXMLCOLINFO$ where  id = ? ";

            pstmt = conn.prepareStatement(sqlStr);
            pstmt.setInt(1, new Integer(xmlTypeWrapperId).intValue());
            logger.log(Level.FINEST, "DB Command : {0}", sqlStr);
            logger.log(Level.FINEST, "Parameter 1 : {0}", new Integer(xmlTypeWrapperId).intValue());
            rset = pstmt.executeQuery();

            if (rset.next()) {
              java.sql.Timestamp lastUpdateTS = rset.getTimestamp(1);
              java.sql.Timestamp lastWrapperGenTS = rset.getTimestamp(2);

              // The cached wrapper is dropped when it was never generated, or when the column info
              // changed after the last generation. For example, an update at 10:05 following a
              // generation at 10:00 forces regeneration.
              if (lastWrapperGenTS == null ||
                  (lastUpdateTS.after(lastWrapperGenTS)))
                wrapperXSD = null;

            }

          } finally {
            Util.close(rset, pstmt);
          }

          // Regeneration parses the cached XMLType schema against the WFS_XSD_DIR base URL and
          // reads the namespace, feature type id, column name and object path from the cache
          // entry. It then registers a wrapper schema under the derived column name and root
          // element.
          if (wrapperXSD == null) {
            Hashtable xmlTypeInfo =
              (Hashtable)xmlTypeInfoHt.get(new Integer(xmlTypeWrapperId));

            XMLDocument xmlTypeXSDDoc =
              (XMLDocument)((Hashtable)xmlTypeInfoHt.get(new Integer(xmlTypeWrapperId))).get("xmlTypeXsd");


            XMLSchema parseSchema =
              new XSDBuilder().build(xmlTypeXSDDoc,
                                     new URL(WSProperties.getProperty("WFS_XSD_DIR")));
            String namespaceURL =
              (String)xmlTypeInfo.get(CacheConstants.NAMESPACEURL);
            int featureTypeIdInt =
              ((Integer)xmlTypeInfo.get(CacheConstants.FEATURETYPEID)).intValue();
            String colName =
              (String)xmlTypeInfo.get(CacheConstants.COLUMNNAME);
              logger.log(Level.FINER, "colName : {0}", colName);
            // For feature type 12, column DOC and object path [A, B], this yields "ft_12_DOC_A_B".
            String wrapperColName =
              generateWrapperColName(featureTypeIdInt, colName,
                                          (ArrayList)xmlTypeInfo.get( CacheConstants.OBJPATHINFO));
              logger.log(Level.FINER, "wrapperColName : {0}", wrapperColName);
            String rootElementName = getRootElemName(parseSchema);
            logger.log(Level.FINER, "rootElemName : {0}", rootElementName);
            wrapperXSD =
                WFSAdmin.registerXMLTypeColumn(parseSchema, rootElementName,
                                               namespaceURL, wrapperColName,
                                               xmlTypeWrapperId,
                                               wfsServletDir);

            ByteArrayOutputStream baos = new ByteArrayOutputStream();
            wrapperXSD.print(baos);
            baos.close();
            String response_str = baos.toString();
            logger.log(Level.FINEST, "wrapper XSD: {0}", response_str);
            
            // The printed wrapper XSD is wrapped as an XMLType on this connection so it can be
            // bound into the update statement.
            XMLType op = new XMLType(conn, response_str);

            try {
              // The update sets lastWrapperGenerateTS to the database's sysdate, so the next
              // request's staleness check passes until the column info is updated again.
              String queryStr =
                " update MDSYS.WFS_FeatureTypeXMLCOLINFO$ set xsdWrapperDesc = ?, lastWrapperGenerateTS = sysdate where id = ? ";
              pstmt = conn.prepareStatement(queryStr);
              pstmt.setObject(1, op);
              pstmt.setInt(2, new Integer(xmlTypeWrapperId).intValue());
              logger.log(Level.FINEST, "DB Command : {0}", queryStr);
              logger.log(Level.FINEST, "Parameter : 1 :{0}", op.getStringVal());
              logger.log(Level.FINEST, "Parameter : 2 :{0}", new Integer(xmlTypeWrapperId).intValue());
              pstmt.executeUpdate();
            } finally {
              Util.close(pstmt);
            }

            out.println(response_str);

            // The cache entry is updated in place only after the database update and the response
            // write have succeeded.
            xmlTypeInfo.put("xmlTypeWrapperXsd", wrapperXSD);
          } else {
            ByteArrayOutputStream baos = new ByteArrayOutputStream();

            wrapperXSD.print(baos);
            baos.close();
            String response_str = baos.toString();
            out.println(response_str);
          }
        }
        else if(featureTypeId == -1 && 
                      featureTypeIds.size() == 0){
                    throw new Exception("Invalid input provided.");
        }
        else if( !version.equals("1.0.0"))
        {
                throw new Exception("Invalid version");
        }
        else {



          // For several ids, every id contributes its name segment to nsNamesTillName, but only
          // the first id's referenced schema is loaded. That schema is then pruned using all the
          // collected names.
          if(featureTypeIds.size() > 0){
            ArrayList nsNamesTillName = new ArrayList();
            Document mergedDescribeFeatType = null;

            for(int i=0;i<featureTypeIds.size();i++){
                /** 
                 * A table with featureTypeId and name of a feature is maintained
                 */


                String fullQualifiedFtNameInt =
                (String)cacheManager.getFtIdNameMap().get(featureTypeIds.get(i));
                //add the names till the last element for example in Inventory/Store.Geom
                // the names Invetory/Store will be added to list
                nsNamesTillName.add(cacheManager.getNameSegment(fullQualifiedFtNameInt));
                //copy the first feature type described schema
                if(mergedDescribeFeatType == null ){
                  String describeFtLocation = 
                        cacheManager.getftXSDRef(fullQualifiedFtNameInt);
                  mergedDescribeFeatType = (Document)cacheManager.getftRefXSD(describeFtLocation);
                }
              }              
              DescribeFeatureTypeProcess.removeRedundantXSDElements(mergedDescribeFeatType, 
                                               nsNamesTillName);
              ByteArrayOutputStream baos = new ByteArrayOutputStream();
              ((XMLDocument)mergedDescribeFeatType).print(baos);
              baos.close();
              out.write(baos.toByteArray());
          }
          else {
            // A single id is resolved to its fully qualified name; an unknown id maps to null and
            // raises an exception, which the generic catch reports.
            String fullQualifiedFtName =
            (String)cacheManager.getFtIdNameMap().get( new Integer(featureTypeId));

            if(fullQualifiedFtName == null){
              throw new Exception("Invalid feature type id provided.");
            }

            String nsUrlSeg =
                CacheManager.getNsUrlSegment(fullQualifiedFtName);
            String nsNameSeg = cacheManager.getNameSegment(fullQualifiedFtName);

            // Document-based feature types are served from a cached or referenced schema, while
            // object-relational ones are regenerated from the database when stale.
            if (cacheManager.isDocBasedFeatureType(fullQualifiedFtName)) {
              /**
               *  For document based feature types
               * --------------------------------
               * Check the reference schema for feature type
               * Load that schema and generate the feature type XSD
               */
              String describeFtLocation = 
                        cacheManager.getftXSDRef(fullQualifiedFtName);
              Document describeFtDoc = null;
              // Without a reference schema location, the DESCRIBEFEATURETYPE document stored in
              // the feature type table is printed unchanged.
              if(describeFtLocation == null ){
                describeFtDoc = (Document)(((Hashtable)cacheManager.getFeatureTypeTable().get(fullQualifiedFtName)).
                    get(CacheConstants.DESCRIBEFEATURETYPE));

                ByteArrayOutputStream baos = new ByteArrayOutputStream();
                ((XMLDocument)describeFtDoc).print(baos);
                baos.close();
                out.write(baos.toByteArray());

              }else {
                // With a reference location, the referenced schema is loaded and
                // removeRedundantXSDElements is given only this feature type's name segment.
                ArrayList nsNamesTillName = new ArrayList();

                nsNamesTillName.add(cacheManager.getNameSegment(fullQualifiedFtName));
              
                //locate and load the mother schema first
                  Document motherDoc = 
                  (Document)cacheManager.getftRefXSD(describeFtLocation);
                  //remove the inherited feature type schemas information
                  DescribeFeatureTypeProcess.removeRedundantXSDElements(motherDoc, 
                                                   nsNamesTillName);

                  ByteArrayOutputStream baos = new ByteArrayOutputStream();
                  ((XMLDocument)motherDoc).print(baos);
                  baos.close();
                  out.write(baos.toByteArray());
                  
              }
            } else {
              /**
                * For object relational feature types
                * -----------------------------------
                * Check if the feature type schema has been modified since last generation
                * If yes, re-generate the feature type schema and update cache
                **/
              cacheManager.printTable();

              Hashtable featureTypeInfo =
                (Hashtable)cacheManager.getFeatureTypeTable().get(fullQualifiedFtName);

              logger.log(Level.FINEST, "fullQualifiedFtName  : {0}", fullQualifiedFtName);


              // An id present in the id-to-name map but missing from the feature type table is
              // also reported as an invalid id.
              if (featureTypeInfo == null) {
                throw new Exception("Invalid feature type id provided.");
              } else {
                XMLElement describeFt = null;


                // Regeneration happens when nothing is cached, or when the last generation is
                // strictly before the last feature update. A generation at 09:00 against an update
                // at 09:30 regenerates, while equal timestamps reuse the cached schema.
                if (featureTypeInfo.get(CacheConstants.DESCRIBEFEATURETYPE) ==
                      null ||
                    ((java.sql.Timestamp)featureTypeInfo.get(CacheConstants.LASTDESCRIBEFEATURETYPEGENTS)).before((java.sql.Timestamp)featureTypeInfo.get(CacheConstants.LASTFEATUREUPDATETS))) {
                  describeFt =
                      (XMLElement)DescribeFeatureTypeProcess.generateFeatureTypeXSD(conn,
                                                     nsUrlSeg,
                                                     nsNameSeg,
                                                     cacheManager, 
                                                     wfsServletDir,
                                                     version).getDocumentElement();              

                  
                  CallableStatement cstmt = null;
                  Timestamp lastDescribeFeatureTypeGenTS = null;
                  Timestamp lastFeatureUpdateTS = null;

                  try {
                    // One PL/SQL block stores the new XSD with a sysdate generation time and reads
                    // back both timestamps in the same round trip. As a result, the cache holds
                    // the database's own clock values, which the comparison above relies on.
                    String blockStr =
                      " declare t1 timestamp(6); t2 timestamp(6); begin update mdsys.WFS_FeatureType$ set DESCRIBEFEATURETYPE = ?, LASTDESCRIBEFEATURETYPEGENTS = sysdate where featureTypeId = ?; select LASTDESCRIBEFEATURETYPEGENTS, LASTFEATUREUPDATETS into t1, t2 from mdsys.WFS_FeatureType$ where featureTypeId = ?; ? := t1; ?:= t2; end; ";

                    cstmt = conn.prepareCall(blockStr);
                     StringWriter sw = new StringWriter();
                    ((XMLDocument)describeFt.getOwnerDocument()).print(new PrintWriter( sw ));
                    String str = sw.toString();

                    XMLType op = new XMLType(conn, str);
                    cstmt.setObject(1,op);
                    // The same id is bound twice, for the UPDATE (position 2) and the SELECT
                    // (position 3); positions 4 and 5 are the OUT timestamps assigned from t1 and
                    // t2.
                    cstmt.setInt(2, featureTypeId);
                    cstmt.setInt(3, featureTypeId);
                    cstmt.registerOutParameter(4, Types.TIMESTAMP);
                    cstmt.registerOutParameter(5, Types.TIMESTAMP);

                    logger.log(Level.FINEST, "DB Command :{0}", blockStr);
                    logger.log(Level.FINEST, "Parameter 1 :  {0}", op.getStringVal());
                    logger.log(Level.FINEST, "Parameter 2 :  {0}", featureTypeId);
                    logger.log(Level.FINEST, "Parameter 3 :  {0}", featureTypeId);                    
                    logger.finest("Parameter 4 :  OUT Types.TIMESTAMP");
                    logger.finest("Parameter 5 :  OUT Types.TIMESTAMP");
                    cstmt.execute();
                    lastDescribeFeatureTypeGenTS = cstmt.getTimestamp(4);
                    lastFeatureUpdateTS = cstmt.getTimestamp(5);

                  } finally {
                    Util.close(cstmt);
                  }

                  // Each timestamp replaces the cached one only when non-null, while the
                  // regenerated document is cached regardless.
                  if (lastDescribeFeatureTypeGenTS != null) {
                    featureTypeInfo.put(CacheConstants.LASTDESCRIBEFEATURETYPEGENTS,
                                        lastDescribeFeatureTypeGenTS);

                  }
                  if (lastFeatureUpdateTS != null) {
                    featureTypeInfo.put(CacheConstants.LASTFEATUREUPDATETS,
                                        lastFeatureUpdateTS);
                  }

                  if (describeFt != null)
                    featureTypeInfo.put(CacheConstants.DESCRIBEFEATURETYPE, ((XMLDocument)describeFt.getOwnerDocument()));

                } else
                  describeFt =
                      (XMLElement)((XMLDocument)featureTypeInfo.get(CacheConstants.DESCRIBEFEATURETYPE)).getDocumentElement();

                //Format response
                ByteArrayOutputStream baos = new ByteArrayOutputStream();
                ((XMLDocument)describeFt.getOwnerDocument()).print(baos);
                baos.close();
                out.write(baos.toByteArray());
              


              }
            }
          }
        }
      }


    } catch (OWSException e) {

      excepRoot =
        OWSExceptionHandlerFactory.getInstance().create(OWSExceptionHandlerType.WFS11ExceptionHandler).createExceptionReport(e);

    } catch (Exception e) {
      logger.log(Level.SEVERE, e.getMessage(),e);
      excepRoot =
          serviceExceptionReporting(service, version, typeNames,
                                    featureTypeId);
    }


    finally {
      // The report is written after whatever output already went to the stream, so a failure after
      // a partial write appends the report to it.
      if (excepRoot != null) {
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        ((XMLDocument)excepRoot.getOwnerDocument()).print(baos);
        baos.close();
        String response_str = baos.toString();
        out.println(response_str);

      }


      // A failure while closing the connection is rethrown as a ServletException carrying only the
      // message.
      try {
        JDBCAdapter.closeOracleConnection(conn);

      } catch (Exception ex) {
        throw new ServletException(ex.getMessage());
      }
    }
  } //end of doGet

  /**
   * Builds "ft_<id>_<colName>" and appends "_" plus each object path element in order; a null path
   * adds nothing, e.g. id 3 and column C give "ft_3_C".
   */
  public String generateWrapperColName(int featureTypeId, String colName,
                                       ArrayList objPathInfo) {

    String resultWrapperColName = "";
    resultWrapperColName = resultWrapperColName + "ft_" + featureTypeId + "_";
    resultWrapperColName = resultWrapperColName + colName;
    if (objPathInfo != null) {
      for (int i = 0; i < objPathInfo.size(); i++) {
        String objTypeAttr = (String)objPathInfo.get(i);

        resultWrapperColName = resultWrapperColName + "_" + objTypeAttr;
      }
    }
    return resultWrapperColName;
  }

  /**
   * Returns the name of the first element declared in the schema node for the target namespace.
   * When the target namespace is null or empty, it uses the node stored under "" instead. An
   * empty element set raises ArrayIndexOutOfBoundsException.
   */
  public String getRootElemName(XMLSchema parseSchema) {
    String rootElementName = null;

    String targetNamespace = parseSchema.getSchemaTargetNS();

    if (!(targetNamespace == null || targetNamespace.equals(""))) {

      XMLSchemaNode schema = parseSchema.getSchemaByTargetNS(targetNamespace);
      Object[] rootElements = schema.getElementSet();
      XSDElement featureTypeElement =
        (XSDElement)rootElements[0];
      rootElementName = featureTypeElement.getName();
    }

    else {
      XMLSchemaNode noNamespaceSchemaNode =
        (XMLSchemaNode)parseSchema.getXMLSchemaNodeTable().get("");
      Object[] rootElements = noNamespaceSchemaNode.getElementSet();
      XSDElement featureTypeElement =
        (XSDElement)rootElements[0];
      rootElementName = featureTypeElement.getName();
    }
    return rootElementName;

  }

  public String getServletInfo() {
    return "Supports HTTP GET interface for a) GetCapabilities Request for SOAP interface based WFS b) Feature type XSDs and c) XSDs related to XMLType column for relational-based feature types.";
  }

  /**
   * Loads the cache and the data source once per servlet instance. Failures are logged as a
   * warning instead of being thrown, so the servlet still starts and each request then fails on
   * its own.
   */
  public void init(ServletConfig config) throws ServletException {
    try {
      logger.info("Initializing WFSServlet");
      CacheLoader.loadCache();
      if(ds == null)
      {
        getDataSource();
      }
    } catch (Exception ex) {
      logger.log(Level.FINEST, ex.getMessage(), ex);
      logger.log(Level.WARNING,
                 "Metadata and/or DataSources have not been set for Web Feature Service (WFS). " +
                 "Please publish FeatureType(s) and/or setup DataSources to use WFS service. " +
                 "If you are not using WFS, please ignore this warning.");
    }


  }


  /**
   * Each constant is filled only while it still holds its initial marker ("" or a QUERYTIMEOUT of
   * 10), so later calls cost little. GML3_DIR and WFS_EX_XSD_DIR fall back to XSD_DIR when their
   * own property yields an empty string. The method is static synchronized, so concurrent first
   * requests cannot interleave these writes.
   */
  private static synchronized void setConstants() {
    if (WFSConstants.XSD_DIR.equals(""))
      WFSConstants.XSD_DIR = WSProperties.getProperty("WFS_XSD_DIR");

    if (WFSConstants.GML3_DIR.equals(""))
      WFSConstants.GML3_DIR = WSProperties.getProperty("GML3_XSD_DIR");

    if (WFSConstants.GML3_DIR.equals(""))
      WFSConstants.GML3_DIR = WFSConstants.XSD_DIR;


    if (WFSConstants.WFS_EX_XSD_DIR.equals(""))
      WFSConstants.WFS_EX_XSD_DIR =
          WSProperties.getProperty("WFS_EX_XSD_DIR");

    if (WFSConstants.WFS_EX_XSD_DIR.equals(""))
      WFSConstants.WFS_EX_XSD_DIR = WFSConstants.XSD_DIR;

    if (WFSConstants.QUERYTIMEOUT == 10)
      WFSConstants.QUERYTIMEOUT =
          (new Integer(WSProperties.getProperty("QUERY_TIMEOUT"))).intValue();
  }


  /**
   * Returns false so WSProperties.getProperties loads the non-XML interface settings; subclasses
   * may override it.
   */
  public boolean isXMLInterface() {
    return false;
  }

  /**
   * The ServiceException code depends on the first matching test, in this order. With SERVICE=WFS:
   * no single feature type id gives InvalidParameterValue with locator featureTypeId; an empty
   * TYPENAME list gives MissingParameterValue; an unsupported version gives
   * VersionNegotiationFailed. If none of these matches, the element is appended without attributes
   * or text.
   */
  private static XMLElement serviceExceptionReporting(String service, String version, ArrayList<String> typeNames, 
                                                      int featureTypeId) throws IOException {
    /*

    <ogc:ServiceExceptionReport version="1.2.0"
                             xsi:schemaLocation="http://www.opengis.net/ogc http://schemas.opengis.net/wfs/1.1.0/OGC-exception.xsd"
                             xmlns:ogc="http://www.opengis.net/ogc"
                             xmlns:xsi="http://www.w3.org/2001/XMLSchema-instance">
      <ServiceException code="InvalidParameterValue" locator="featureTypeId">Operation request contains an invalid parameter value</ServiceException>
    </ogc:ServiceExceptionReport>
    */
    XMLDocument doc = new XMLDocument();
    XMLElement e =
      (XMLElement)doc.createElementNS(CacheConstants.OGC_URL, "ogc:ServiceExceptionReport");
    ((XMLDocument)e.getOwnerDocument()).setEncoding("UTF-8");
    e.setAttribute("version", "1.2.0");
    // The xsi prefix is declared explicitly through the XMLNS namespace so the following
    // xsi:schemaLocation attribute resolves when printed.
    e.setAttributeNS("http://www.w3.org/2000/xmlns/", "xmlns:xsi",
                     CacheConstants.XSI_URL);
    e.setAttribute("xsi:schemaLocation",
                   "http://www.opengis.net/ogc " + WFSConstants.WFS_EX_XSD_DIR +
                   "OGC-exception.xsd");
    doc.appendChild(e);
    XMLElement s =
      (XMLElement)doc.createElementNS(CacheConstants.OGC_URL, "ogc:ServiceException");
    e.appendChild(s);
    // A missing SERVICE, or any value other than exactly "WFS", is reported as
    // MissingParameterValue with locator service, whatever else failed.
    if (service != null && service.equals("WFS")) {

      if (featureTypeId == -1) {
        s.setAttribute("code", "InvalidParameterValue");
        s.setAttribute("locator", "featureTypeId");
        s.appendChild(doc.createTextNode("Operation request contains an invalid parameter value"));
      } else if (typeNames.size() == 0) {
        s.setAttribute("code", "MissingParameterValue");
        s.setAttribute("locator", "featureType");
        s.appendChild(doc.createTextNode("Operation request does not include a parameter value"));
      } else if (!version.equals("1.0.0") && !version.equals("1.1.0")) {
        s.setAttribute("code", "VersionNegotiationFailed");
        s.appendChild(doc.createTextNode("List of versions in AcceptVersions parameter value, GetCapabilities operation request, did not include any version supported by this server"));
      }
    } else {
      s.setAttribute("code", "MissingParameterValue");
      s.setAttribute("locator", "service");
      s.appendChild(doc.createTextNode("Operation request does not include a parameter value"));
    }
    return e;
  }
  
  /**
   * Static synchronized with an early return, so concurrent callers look up the data source only
   * once. The first data source returned for the WFS_ADMIN_CONN_NAME property is used, and a
   * failed lookup is logged while ds stays null.
   */
  private static synchronized void getDataSource() {
    if (ds != null)
       return;
    String connName = WSProperties.getProperty("WFS_ADMIN_CONN_NAME");
    try {
      ds =
          JDBCAdapter.getDataSource(new String[] { connName })[0];
    } catch (Exception ex) {
      logger.log(Level.SEVERE, "Data source " + connName + " not found. Please verify configuration.", ex);
    }

  }
  
  /**
   * Retries only on SQLException, pausing 100 ms between tries and rethrowing the last exception
   * once timesLooped exceeds 20. That means 21 failures and about 2.1 s of sleeping in total.
   * Other exceptions leave on the first attempt, and an interrupt during the pause is ignored and
   * the loop goes on.
   */
  private static Connection getConnection() throws Exception {
      Connection conn = null;
      int timesLooped = 0;
      
      while (conn == null) {
        try {
          // The lock makes calls to ds.getConnection from all threads run one at a time, and the
          // inner finally releases it even when getConnection throws.
          connectionLock.lock();
            try{
              conn =
                     ds.getConnection();
            }
            finally{
                connectionLock.unlock();
            }
        }
        catch (SQLException e) {
          logger.log(Level.SEVERE,
                     "Connection not available from datasource  ... " + 
                     "with exception: " + e.getMessage(), e);
          logger.log(Level.WARNING,
                     "Waiting for available connection from datasource  ...");
          try {
            Thread.sleep(100);
          } catch (InterruptedException ie) {
            
          }
          timesLooped++;
          if (timesLooped > 20) {
            logger.log(Level.SEVERE,
                       "Connection cannot be established from datasource : " + e.getMessage(), e);
            throw e;
          }
          logger.log(Level.WARNING, 
                     "Trying again for connection from datasource ...");
        }
      }
      return conn;
  }
}
