package oracle.spatial.ws.servlet;

import java.sql.Connection;
import java.util.ArrayList;
import java.util.Hashtable;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import oracle.spatial.wfs.DescribeFeatureTypeProcess;
import oracle.spatial.wfs.WFSConstants;
import oracle.spatial.wfs.WFSUtil;
import oracle.spatial.ws.cache.CacheConstants;
import oracle.spatial.ws.cache.CacheManager;
import oracle.xml.parser.v2.XMLDocument;
import oracle.xml.parser.v2.XMLElement;

/**
 * The GET DescribeFeatureType of WFS 1.1.0.
 */
public class DoGetDescribeFeatureType11 {

  /**
   * One schema in the namespace of the first TYPENAME (all published types when there is none;
   * prefixes are bound by NAMESPACE, see WFSUtil.getFullName): the declarations of the relational
   * types of that namespace, and for each other type an include (same namespace) or import of its
   * schema at the servlet's FEATURETYPEID URL.
   */
  public static XMLDocument doGetDescribeFeatureType11(Connection conn, ArrayList typeNames,
                                                       String namespace, String service,
                                                       String version, CacheManager cm,
                                                       String wfsServletDir) throws Exception {
    ArrayList types = new ArrayList();
    for (int i = 0; i < typeNames.size(); i++)
      types.add(cm.getFeatureTypeTable().get(WFSUtil.getFullName((String)typeNames.get(i), namespace, cm)));
    if (types.isEmpty())
      types = WFSUtil.getFeatureTypes(cm);
    Hashtable first = (Hashtable)types.get(0);
    String ns = (String)first.get(CacheConstants.NAMESPACEURL);
    XMLElement schema = DescribeFeatureTypeProcess.newSchema(ns, (String)first.get(CacheConstants.NSPREFIX));
    ArrayList inline = new ArrayList();
    for (int i = 0; i < types.size(); i++) {
      Hashtable info = (Hashtable)types.get(i);
      boolean sameNs = ns.equals(info.get(CacheConstants.NAMESPACEURL));
      if (sameNs && !cm.isDocBasedFeatureType(CacheManager.getFullName(ns, (String)info.get(CacheConstants.FEATURETYPENAME)))) {
        inline.add(info);
        continue;
      }
      XMLElement ref = WFSUtil.add(schema, WFSConstants.XSD_URL, sameNs ? "xsd:include" : "xsd:import", null);
      if (!sameNs)
        ref.setAttribute("namespace", (String)info.get(CacheConstants.NAMESPACEURL));
      ref.setAttribute("schemaLocation", wfsServletDir + "?SERVICE=WFS&REQUEST=DescribeFeatureType&VERSION=1.0.0&FEATURETYPEID=" +
                       info.get(CacheConstants.FEATURETYPEID));
    }
    for (int i = 0; i < inline.size(); i++)
      DescribeFeatureTypeProcess.addDeclarations(conn, schema, (Hashtable)inline.get(i));
    return (XMLDocument)schema.getOwnerDocument();
  }

  /** The schema's content type, GML 3.1.1 application schema. */
  public static void setResponseContentType(HttpServletRequest request,
                                            HttpServletResponse response, String version,
                                            String namespace, ArrayList typeNames,
                                            CacheManager cm) {
    response.setContentType("text/xml; subtype=gml/3.1.1");
  }
}
