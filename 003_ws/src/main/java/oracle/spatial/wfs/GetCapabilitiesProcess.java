/*
 * Builds the WFS capabilities document for version 1.1.0 or 1.0.0 from one read of the service
 * table and the feature types the cache manager lists. computeWFSCapabilities first copies the
 * title, provider and update sequence out of the result set and closes it. It then writes the root
 * with a namespace declaration for each feature type, then the version's service and operation
 * parts, then the feature type list that both versions share. In 1.1.0 the sections list decides
 * which parts appear; in 1.0.0 every part is written. getUpdateSequenceFromServer reads only the
 * sequence.
 */
package oracle.spatial.wfs;

import static oracle.spatial.wfs.WFSConstants.OWS_URL;
import static oracle.spatial.wfs.WFSConstants.WFS_URL;
import static oracle.spatial.wfs.WFSUtil.add;

import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.Hashtable;

import oracle.spatial.ws.Util;
import oracle.spatial.ws.cache.CacheConstants;
import oracle.spatial.ws.cache.CacheManager;
import oracle.xml.parser.v2.XMLDocument;
import oracle.xml.parser.v2.XMLElement;

/**
 * The WFS_Capabilities document, from the service row of MDSYS.WFS_Service$ and the published
 * feature types.
 */
public class GetCapabilitiesProcess {
  /**
   * The order of this array is the order the operations appear in either version, and each one is
   * offered at both the GET and the POST URL.
   */
  private static final String[] OPERATIONS = { "GetCapabilities", "DescribeFeatureType", "GetFeature" };

  /** The service's update sequence. */
  public static long getUpdateSequenceFromServer(Connection conn) throws SQLException {
    Statement st = null;
    ResultSet rs = null;
    try {
      st = conn.createStatement();
      // Only the first row is read, and the finally block closes the result set and statement even
      // when the query or the read throws.
      rs = st.executeQuery("select updateSequence from MDSYS.WFS_Service$");
      rs.next();
      return rs.getLong(1);
    } finally {
      Util.close(rs, st);
    }
  }

  /**
   * The capabilities in WFS 1.1.0 (the OWS sections named in sections, all when it is null or
   * holds "All") or 1.0.0 (every section), with the service's update sequence; each operation
   * is offered at getURL (GET) and postURL (POST). The request's update sequence has been checked
   * by the caller and does not change the document.
   */
  public static XMLDocument computeWFSCapabilities(Connection conn, String getURL, String postURL,
                                                   String version, CacheManager cm,
                                                   String updateSequence, ArrayList sections)
    throws SQLException {
    String title, provider;
    long sequence;
    Statement st = null;
    ResultSet rs = null;
    try {
      st = conn.createStatement();
      // The three values are copied out here so the result set is closed before any XML is built.
      rs = st.executeQuery("select title, providerName, updateSequence from MDSYS.WFS_Service$");
      rs.next();
      title = rs.getString(1);
      provider = rs.getString(2);
      sequence = rs.getLong(3);
    } finally {
      Util.close(rs, st);
    }
    ArrayList types = WFSUtil.getFeatureTypes(cm);
    XMLDocument doc = new XMLDocument();
    boolean v110 = version.equals("1.1.0");
    // In 1.0.0 all is always true, so sections is never looked at; in 1.1.0 a null sections list
    // also means every section. Example: 1.1.0 with sections [ServiceProvider, FeatureTypeList]
    // writes only those two parts.
    boolean all = !v110 || sections == null || sections.contains("All");
    XMLElement root = add(doc, WFS_URL, v110 ? "wfs:WFS_Capabilities" : "WFS_Capabilities", null);
    root.setAttribute("version", version);
    root.setAttribute("updateSequence", String.valueOf(sequence));
    // Declares each feature type's prefix on the root so the prefix:name values in the feature
    // type list resolve.
    for (int i = 0; i < types.size(); i++) {
      Hashtable info = (Hashtable)types.get(i);
      root.setAttributeNS(WFSConstants.XMLNS_URL, "xmlns:" + info.get(CacheConstants.NSPREFIX),
                          (String)info.get(CacheConstants.NAMESPACEURL));
    }
    if (v110) {
      root.setAttributeNS(WFSConstants.XMLNS_URL, "xmlns:ows", OWS_URL);
      root.setAttributeNS(WFSConstants.XMLNS_URL, "xmlns:xlink", WFSConstants.XLINK_URL);
      root.setAttributeNS(WFSConstants.XMLNS_URL, "xmlns:xsi", CacheConstants.XSI_URL);
      // Pairs the WFS namespace with wfs.xsd under WFSConstants.XSD_DIR.
      root.setAttributeNS(CacheConstants.XSI_URL, "xsi:schemaLocation",
                          WFS_URL + " " + WFSConstants.XSD_DIR + "wfs.xsd");
      if (all || sections.contains("ServiceIdentification")) {
        XMLElement id = add(root, OWS_URL, "ows:ServiceIdentification", null);
        add(id, OWS_URL, "ows:Title", title);
        add(id, OWS_URL, "ows:ServiceType", "WFS");
        add(id, OWS_URL, "ows:ServiceTypeVersion", version);
      }
      if (all || sections.contains("ServiceProvider"))
        add(add(root, OWS_URL, "ows:ServiceProvider", null), OWS_URL, "ows:ProviderName", provider);
      if (all || sections.contains("OperationsMetadata")) {
        XMLElement ops = add(root, OWS_URL, "ows:OperationsMetadata", null);
        for (int i = 0; i < OPERATIONS.length; i++) {
          String name = OPERATIONS[i];
          XMLElement op = add(ops, OWS_URL, "ows:Operation", null);
          op.setAttribute("name", name);
          XMLElement http = add(add(op, OWS_URL, "ows:DCP", null), OWS_URL, "ows:HTTP", null);
          add(http, OWS_URL, "ows:Get", null).setAttributeNS(WFSConstants.XLINK_URL, "xlink:href", getURL);
          add(http, OWS_URL, "ows:Post", null).setAttributeNS(WFSConstants.XLINK_URL, "xlink:href", postURL);
        }
      }
    } else {
      XMLElement service = add(root, WFS_URL, "Service", null);
      add(service, WFS_URL, "Name", "WFS");
      add(service, WFS_URL, "Title", title);
      add(service, WFS_URL, "OnlineResource", getURL);
      // In 1.0.0 each operation is an element named after the operation, e.g. GetFeature, and
      // carries its own details.
      XMLElement request = add(add(root, WFS_URL, "Capability", null), WFS_URL, "Request", null);
      for (int i = 0; i < OPERATIONS.length; i++) {
        String name = OPERATIONS[i];
        XMLElement op = add(request, WFS_URL, name, null);
        if (name.equals("DescribeFeatureType"))
          add(add(op, WFS_URL, "SchemaDescriptionLanguage", null), WFS_URL, "XMLSCHEMA", null);
        if (name.equals("GetFeature"))
          add(add(op, WFS_URL, "ResultFormat", null), WFS_URL, "GML2", null);
        // Get and Post each get their own DCPType element.
        add(add(add(op, WFS_URL, "DCPType", null), WFS_URL, "HTTP", null), WFS_URL, "Get", null)
          .setAttribute("onlineResource", getURL);
        add(add(add(op, WFS_URL, "DCPType", null), WFS_URL, "HTTP", null), WFS_URL, "Post", null)
          .setAttribute("onlineResource", postURL);
      }
    }
    // Prefix for the feature type list elements: wfs: in 1.1.0 and none in 1.0.0.
    String p = v110 ? "wfs:" : "";
    if (all || sections.contains("FeatureTypeList")) {
      XMLElement list = add(root, WFS_URL, p + "FeatureTypeList", null);
      for (int i = 0; i < types.size(); i++) {
        Hashtable info = (Hashtable)types.get(i);
        XMLElement ft = add(list, WFS_URL, p + "FeatureType", null);
        // The qualified name comes from the cached prefix and type name, e.g. prefix myns and name
        // Roads give myns:Roads.
        add(ft, WFS_URL, p + "Name", info.get(CacheConstants.NSPREFIX) + ":" + info.get(CacheConstants.FEATURETYPENAME));
        add(ft, WFS_URL, p + "Title", (String)info.get(CacheConstants.TITLE));
        // The same cached SRS is written as DefaultSRS in 1.1.0 and as SRS in 1.0.0.
        add(ft, WFS_URL, v110 ? "wfs:DefaultSRS" : "SRS", (String)info.get(CacheConstants.SRS));
      }
    }
    return doc;
  }
}
