/*
 * Answers a WFS 1.1.0 GetFeature GET request by reading every row of each named feature type's
 * table and writing it as GML. doGetGetFeature11 reads its two parameters through parameter, then
 * looks each type up in the CacheManager's feature type table to get its namespace, prefix, name,
 * table and key column. It runs one select per type, and each non-null column becomes a property.
 * Struct columns are turned into JGeometry and written by gml, which hands each part to part and
 * each coordinate range to positions. One feature count runs across all types, so MAXFEATURES caps
 * the whole collection, not each type.
 */
package oracle.spatial.ws.servlet;

import static oracle.spatial.wfs.WFSConstants.GML_URL;
import static oracle.spatial.wfs.WFSConstants.WFS_URL;
import static oracle.spatial.wfs.WFSUtil.add;

import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.sql.Statement;
import java.sql.Struct;
import java.util.Enumeration;
import java.util.Hashtable;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import oracle.spatial.geometry.JGeometry;
import oracle.spatial.ows.exception.MissingParameterValueException;
import oracle.spatial.util.JDBCAdapter;
import oracle.spatial.util.Util;
import oracle.spatial.wfs.WFSConstants;
import oracle.spatial.wfs.WFSUtil;
import oracle.spatial.ws.cache.CacheConstants;
import oracle.spatial.ws.cache.CacheManager;
import oracle.xml.parser.v2.XMLDocument;
import oracle.xml.parser.v2.XMLElement;

/**
 * The GET GetFeature of WFS 1.1.0: TYPENAME (a comma list; prefixes bound by NAMESPACE) and
 * MAXFEATURES, no other parameters.
 */
public class DoGetGetFeature11 {

  /**
   * A wfs:FeatureCollection of the rows of the types' tables, at most MAXFEATURES in all, each a
   * gml:featureMember with gml:id name.key and a property for each non-null column, geometries
   * in GML 3.1.1.
   */
  public static XMLDocument doGetGetFeature11(Connection conn, String namespace,
                                              HttpServletRequest request,
                                              HttpServletResponse response, String servicePrefix,
                                              String wfsPrefix, String swsPrefix, String service,
                                              String version, CacheManager cm) throws Exception {
    // Both names are matched in any case, so typename, TypeName and TYPENAME all work alike.
    String typeName = parameter(request, "TYPENAME"), max = parameter(request, "MAXFEATURES");
    if (typeName == null)
      throw new MissingParameterValueException("TYPENAME parameter value is missing", "typeName",
                                               "DoGetGetFeature11.doGetGetFeature11", null);
    // A missing MAXFEATURES means no cap. A value that is not an integer makes Integer.parseInt
    // throw NumberFormatException. MAXFEATURES=0 gives an empty collection with numberOfFeatures
    // 0.
    int maxFeatures = max == null ? Integer.MAX_VALUE : Integer.parseInt(max);
    XMLDocument doc = new XMLDocument();
    XMLElement collection = add(doc, WFS_URL, "wfs:FeatureCollection", null);
    collection.setAttributeNS(WFSConstants.XMLNS_URL, "xmlns:gml", GML_URL);
    collection.setAttributeNS(WFSConstants.XMLNS_URL, "xmlns:xsi", CacheConstants.XSI_URL);
    // schemaLocation starts with the WFS namespace and its schema; the loop below adds one
    // namespace/URL pair per type.
    String schemaLocation = WFS_URL + " " + WFSConstants.XSD_DIR + "wfs.xsd";
    int count = 0;
    // Names are split on bare commas and not trimmed.
    String[] typeNames = typeName.split(",");
    for (int t = 0; t < typeNames.length; t++) {
      Hashtable info = (Hashtable)cm.getFeatureTypeTable().get(WFSUtil.getFullName(typeNames[t], namespace, cm));
      String ns = (String)info.get(CacheConstants.NAMESPACEURL);
      String prefix = (String)info.get(CacheConstants.NSPREFIX);
      String name = (String)info.get(CacheConstants.FEATURETYPENAME);
      collection.setAttributeNS(WFSConstants.XMLNS_URL, "xmlns:" + prefix, ns);
      // Each pair points at this same service's DescribeFeatureType for the type; for prefix ex,
      // name ROADS and namespace N, the URL ends "...TYPENAME=ex:ROADS&NAMESPACE=xmlns(ex=N)".
      schemaLocation += " " + ns + " " + servicePrefix + wfsPrefix +
        "?SERVICE=WFS&VERSION=1.1.0&REQUEST=DescribeFeatureType&TYPENAME=" + prefix + ":" + name +
        "&NAMESPACE=xmlns(" + prefix + "=" + ns + ")";
      // There is one statement per type, closed in the finally below, and closing it also closes
      // its result set.
      Statement st = conn.createStatement();
      try {
        st.setQueryTimeout(WFSConstants.QUERYTIMEOUT);
        ResultSet rs = st.executeQuery("select * from " +
          Util.enquoteTableName(conn, (String)info.get(CacheConstants.DATAPOINTER)));
        ResultSetMetaData md = rs.getMetaData();
        // count is tested before rs.next(), so once the cap is reached no further row is fetched;
        // later types still run their query but add nothing.
        while (count < maxFeatures && rs.next()) {
          count++;
          XMLElement feature = add(add(collection, GML_URL, "gml:featureMember", null), ns, prefix + ":" + name, null);
          // The id joins the type name and the row's key value, e.g. type ROADS with key 7 gives
          // gml:id "ROADS.7".
          feature.setAttributeNS(GML_URL, "gml:id", name + "." + rs.getString((String)info.get(CacheConstants.PKEYCOL)));
          for (int i = 1; i <= md.getColumnCount(); i++) {
            Object value = rs.getObject(i);
            if (value == null)
              continue;
            // A Struct column gets an empty property element, named after its column, that gml
            // then fills with the geometry; any other value becomes the element's text via
            // getString.
            XMLElement property = add(feature, ns, prefix + ":" + md.getColumnName(i),
                                      value instanceof Struct ? null : rs.getString(i));
            if (value instanceof Struct)
              gml(property, JDBCAdapter.getJGeometry(value));
          }
        }
      } finally {
        oracle.spatial.ws.Util.close(st);
      }
    }
    // numberOfFeatures and the schema location are set only after every type is read, since both
    // depend on all of them.
    collection.setAttribute("numberOfFeatures", String.valueOf(count));
    collection.setAttributeNS(CacheConstants.XSI_URL, "xsi:schemaLocation", schemaLocation);
    return doc;
  }

  /** The value of a parameter, its name in any case. */
  private static String parameter(HttpServletRequest request, String name) {
    // The first parameter name equal to the wanted one, ignoring case, wins; with no match the
    // result is null.
    for (Enumeration e = request.getParameterNames(); e.hasMoreElements(); ) {
      String p = (String)e.nextElement();
      if (p.equalsIgnoreCase(name))
        return request.getParameter(p);
    }
    return null;
  }

  /**
   * Appends a point, line string or polygon (exterior and interior rings), or a MultiPoint,
   * MultiCurve or MultiSurface of these, as GML 3.1.1.
   */
  private static void gml(XMLElement parent, JGeometry g) throws SQLException {
    // Pairs of collection and member element names, indexed from the multi types below.
    String[] multi = { "gml:MultiPoint", "gml:pointMember", "gml:MultiCurve", "gml:curveMember",
                       "gml:MultiSurface", "gml:surfaceMember" };
    int[][] parts = g.getParts();
    double[] ords = g.getOrdinatesArray();
    // Types 1 to 3 are a single point, line and polygon, and 5 to 7 are their collections; 4 and
    // anything outside 1..7 are refused.
    int type = g.getType();
    if (type < 1 || type == 4 || type > 7)
      throw new SQLException("Geometry type " + type + " is not written as GML");
    XMLElement geometry;
    if (type < 4)
      geometry = part(parent, parts[0], ords);
    else {
      // 2*type-10 picks the collection name and 2*type-9 its member name: type 5 gives indexes 0
      // and 1 (MultiPoint, pointMember), 6 gives 2 and 3, and 7 gives 4 and 5.
      geometry = add(parent, GML_URL, multi[2 * type - 10], null);
      for (int p = 0; p < parts.length; p++)
        part(add(geometry, GML_URL, multi[2 * type - 9], null), parts[p], ords);
    }
    // srsName goes on the outermost element only, e.g. SRID 4326 gives "EPSG:4326".
    geometry.setAttribute("srsName", "EPSG:" + g.getSRID());
  }

  /** Appends one part of JGeometry.getParts() as a point, line string or polygon. */
  private static XMLElement part(XMLElement parent, int[] part, double[] ords) {
    // A part's first entry gives its kind: 1 is a point, 2 a line, anything else a polygon. After
    // it come from/to pairs of indexes into ords.
    if (part[0] == 1 || part[0] == 2) {
      XMLElement e = add(parent, GML_URL, part[0] == 1 ? "gml:Point" : "gml:LineString", null);
      add(e, GML_URL, part[0] == 1 ? "gml:pos" : "gml:posList", positions(ords, part[1], part[2]));
      return e;
    }
    XMLElement polygon = add(parent, GML_URL, "gml:Polygon", null);
    // Pairs start at index 1: the first pair is the exterior ring and each later pair is an
    // interior ring.
    for (int i = 1; i < part.length; i += 2) {
      XMLElement ring = add(add(polygon, GML_URL, i == 1 ? "gml:exterior" : "gml:interior", null),
                            GML_URL, "gml:LinearRing", null);
      add(ring, GML_URL, "gml:posList", positions(ords, part[i], part[i + 1]));
    }
    return polygon;
  }

  /**
   * Joins ords[from] up to but not including ords[to] with single spaces. For ords {1, 2, 3, 4}
   * with from 0 and to 4 this gives "1.0 2.0 3.0 4.0"; from equal to to gives "".
   */
  private static String positions(double[] ords, int from, int to) {
    StringBuilder s = new StringBuilder();
    for (int i = from; i < to; i++)
      s.append(i > from ? " " : "").append(ords[i]);
    return s.toString();
  }
}
