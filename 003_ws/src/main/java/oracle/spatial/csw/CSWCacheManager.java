package oracle.spatial.csw;

import static oracle.spatial.wfs.WFSUtil.add;

import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.Statement;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;

import oracle.spatial.ws.Util;
import oracle.spatial.ws.cache.CacheManager;
import oracle.xml.parser.v2.XMLDocument;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

/**
 * The published record types, read from the CSW metadata tables. A record type's name is
 * "{namespace URL}local name"; a type has either a reference schema (a named schema of
 * MDSYS.CSW_XSD_REFS that may declare other types too) or its own schema.
 */
public class CSWCacheManager {
  private static final String XMLNS = "http://www.w3.org/2000/xmlns/";
  private final LinkedHashMap rtIdRtNameMap = new LinkedHashMap();
  private final Hashtable rtXSDRefs = new Hashtable();
  private final Hashtable refXSDs = new Hashtable();
  private final Hashtable typeInfo = new Hashtable();

  CSWCacheManager(Connection conn) throws Exception {
    Statement st = conn.createStatement();
    ResultSet rs = null;
    try {
      rs = st.executeQuery("SELECT t.record_type_id, t.ns_url, t.type_name, t.xsd_ref, t.xsd " +
                           "FROM mdsys.csw_record_types t ORDER BY t.record_type_id");
      while (rs.next()) {
        String name = CacheManager.getFullName(rs.getString(2), rs.getString(3));
        rtIdRtNameMap.put("" + rs.getInt(1), name);
        if (rs.getString(4) != null)
          rtXSDRefs.put(name, rs.getString(4));
        Hashtable info = new Hashtable();
        if (rs.getString(5) != null)
          info.put(CSWConstants.DESCRIBERECORDTYPE, CacheManager.parse(rs.getString(5)));
        typeInfo.put(name, info);
      }
      Util.close(rs);
      rs = st.executeQuery("SELECT x.xsd_ref, x.xsd FROM mdsys.csw_xsd_refs x");
      while (rs.next())
        refXSDs.put(rs.getString(1), rs.getString(2));
    } finally {
      Util.close(rs, st);
    }
  }

  /** Record type id (as text) to record type name, in id order. */
  public Map getRtIdRtNameMap() {
    return rtIdRtNameMap;
  }

  /** The name of the record type's reference schema, or null when it has its own. */
  public String getrtXSDRef(String rtName) {
    return (String)rtXSDRefs.get(rtName);
  }

  /** A fresh copy of the reference schema of that name (callers prune it). */
  public Document getrtRefXSD(String ref) throws Exception {
    return CacheManager.parse((String)refXSDs.get(ref));
  }

  /** Record type name to its info: its own schema under CSWConstants.DESCRIBERECORDTYPE. */
  public Map getTypeInfo() {
    return typeInfo;
  }

  /**
   * The CSW 2.0.0 capabilities: the service, the GetCapabilities and GetRecordById operations
   * at the GET and POST URLs, and the published record types as the typeName values.
   */
  public XMLDocument computeCSWCapabilities(Connection conn, String getUrl, String postUrl) {
    XMLDocument doc = new XMLDocument();
    Element caps = add(doc, CSWConstants.CSW_URL, "csw:Capabilities", null);
    caps.setAttribute("version", "2.0.0");
    caps.setAttributeNS(XMLNS, "xmlns:ows", CSWConstants.OWS_URL);
    caps.setAttributeNS(XMLNS, "xmlns:xlink", CSWConstants.XLINK_URL);
    Element service = add(caps, CSWConstants.OWS_URL, "ows:ServiceIdentification", null);
    add(service, CSWConstants.OWS_URL, "ows:ServiceType", "CSW");
    add(service, CSWConstants.OWS_URL, "ows:ServiceTypeVersion", "2.0.0");
    Element ops = add(caps, CSWConstants.OWS_URL, "ows:OperationsMetadata", null);
    String[] names = { "GetCapabilities", "GetRecordById" };
    for (int i = 0; i < names.length; i++) {
      String name = names[i];
      Element op = add(ops, CSWConstants.OWS_URL, "ows:Operation", null);
      op.setAttribute("name", name);
      Element http = add(add(op, CSWConstants.OWS_URL, "ows:DCP", null), CSWConstants.OWS_URL, "ows:HTTP", null);
      add(http, CSWConstants.OWS_URL, "ows:Get", null).setAttributeNS(CSWConstants.XLINK_URL, "xlink:href", getUrl);
      add(http, CSWConstants.OWS_URL, "ows:Post", null).setAttributeNS(CSWConstants.XLINK_URL, "xlink:href", postUrl);
    }
    Element types = add(ops, CSWConstants.OWS_URL, "ows:Parameter", null);
    types.setAttribute("name", "typeName");
    for (Iterator it = rtIdRtNameMap.values().iterator(); it.hasNext(); ) {
      String rtName = (String)it.next();
      Element value = add(types, CSWConstants.OWS_URL, "ows:Value", "rt:" + CSWProcessor.getNameSegment(rtName));
      value.setAttributeNS(XMLNS, "xmlns:rt", CSWProcessor.getNsUrlSegment(rtName));
    }
    return doc;
  }
}
