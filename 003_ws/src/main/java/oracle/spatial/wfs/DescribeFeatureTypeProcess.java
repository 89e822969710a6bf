package oracle.spatial.wfs;

import static oracle.spatial.wfs.WFSConstants.XSD_URL;
import static oracle.spatial.wfs.WFSUtil.add;

import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.sql.Statement;
import java.sql.Types;
import java.util.ArrayList;
import java.util.Hashtable;

import oracle.spatial.util.Util;
import oracle.spatial.ws.cache.CacheConstants;
import oracle.spatial.ws.cache.CacheManager;
import oracle.xml.parser.v2.XMLDocument;
import oracle.xml.parser.v2.XMLElement;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.Text;

/**
 * Feature type schemas: generated from a relational feature type's table, or pruned from a
 * document-based one's reference schema.
 */
public class DescribeFeatureTypeProcess {

  /**
   * The schema of the relational feature type {nsUrl}name: the gml import and the type's
   * declarations. The same schema serves both versions; the servlet URL is not needed.
   */
  public static XMLDocument generateFeatureTypeXSD(Connection conn, String nsUrl, String name,
                                                   CacheManager cm, String wfsServletDir,
                                                   String version) throws SQLException {
    Hashtable info = (Hashtable)cm.getFeatureTypeTable().get(CacheManager.getFullName(nsUrl, name));
    XMLElement schema = newSchema(nsUrl, (String)info.get(CacheConstants.NSPREFIX));
    addDeclarations(conn, schema, info);
    return (XMLDocument)schema.getOwnerDocument();
  }

  /** A new schema document for that target namespace, importing GML 3.1.1. */
  public static XMLElement newSchema(String nsUrl, String prefix) {
    XMLElement schema = add(new XMLDocument(), XSD_URL, "xsd:schema", null);
    schema.setAttributeNS(WFSConstants.XMLNS_URL, "xmlns:gml", WFSConstants.GML_URL);
    schema.setAttributeNS(WFSConstants.XMLNS_URL, "xmlns:" + prefix, nsUrl);
    schema.setAttribute("targetNamespace", nsUrl);
    schema.setAttribute("elementFormDefault", "qualified");
    XMLElement gml = add(schema, XSD_URL, "xsd:import", null);
    gml.setAttribute("namespace", WFSConstants.GML_URL);
    gml.setAttribute("schemaLocation", WFSConstants.GML3_DIR + "gml.xsd");
    return schema;
  }

  /**
   * Appends a relational feature type's element, a gml:_Feature, and its type: a property for
   * each column of its table, gml:GeometryPropertyType for geometry columns.
   */
  public static void addDeclarations(Connection conn, XMLElement schema, Hashtable info)
    throws SQLException {
    String name = (String)info.get(CacheConstants.FEATURETYPENAME);
    String prefix = (String)info.get(CacheConstants.NSPREFIX);
    XMLElement element = add(schema, XSD_URL, "xsd:element", null);
    element.setAttribute("name", name);
    element.setAttribute("type", prefix + ":" + name + "Type");
    element.setAttribute("substitutionGroup", "gml:_Feature");
    XMLElement type = add(schema, XSD_URL, "xsd:complexType", null);
    type.setAttribute("name", name + "Type");
    XMLElement extension = add(add(type, XSD_URL, "xsd:complexContent", null), XSD_URL, "xsd:extension", null);
    extension.setAttribute("base", "gml:AbstractFeatureType");
    XMLElement sequence = add(extension, XSD_URL, "xsd:sequence", null);
    Statement st = null;
    ResultSet rs = null;
    try {
      st = conn.createStatement();
      rs = st.executeQuery("select * from " +
        Util.enquoteTableName(conn, (String)info.get(CacheConstants.DATAPOINTER)) + " where 1 = 0");
      ResultSetMetaData md = rs.getMetaData();
      for (int i = 1; i <= md.getColumnCount(); i++) {
        XMLElement property = add(sequence, XSD_URL, "xsd:element", null);
        property.setAttribute("name", md.getColumnName(i));
        property.setAttribute("type", xsdType(md.getColumnType(i)));
        property.setAttribute("minOccurs", "0");
      }
    } finally {
      oracle.spatial.ws.Util.close(rs, st);
    }
  }

  private static String xsdType(int sqlType) {
    switch (sqlType) {
      case Types.STRUCT: case Types.JAVA_OBJECT: return "gml:GeometryPropertyType";
      case Types.NUMERIC: case Types.DECIMAL: case Types.INTEGER: case Types.BIGINT:
      case Types.SMALLINT: case Types.DOUBLE: case Types.REAL: case Types.FLOAT: return "xsd:decimal";
      case Types.DATE: case Types.TIMESTAMP: return "xsd:dateTime";
      default: return "xsd:string";
    }
  }

  /**
   * Keeps in the schema only the top-level element declarations named in names, and drops the
   * top-level complex types that only the dropped elements used.
   */
  public static void removeRedundantXSDElements(Document doc, ArrayList names) {
    Element schema = doc.getDocumentElement();
    ArrayList children = new ArrayList(), keptTypes = new ArrayList(), droppedTypes = new ArrayList();
    for (Node n = schema.getFirstChild(); n != null; n = n.getNextSibling())
      if (n instanceof Element)
        children.add(n);
    for (int i = 0; i < children.size(); i++) {
      Element e = (Element)children.get(i);
      if (!e.getLocalName().equals("element"))
        continue;
      String type = e.getAttribute("type").substring(e.getAttribute("type").indexOf(':') + 1);
      if (names.contains(e.getAttribute("name")))
        keptTypes.add(type);
      else {
        droppedTypes.add(type);
        remove(e);
      }
    }
    for (int i = 0; i < children.size(); i++) {
      Element e = (Element)children.get(i);
      if (e.getLocalName().equals("complexType") && droppedTypes.contains(e.getAttribute("name")) &&
          !keptTypes.contains(e.getAttribute("name")))
        remove(e);
    }
  }

  /** Removes the element and the white space before it. */
  private static void remove(Element e) {
    Node before = e.getPreviousSibling();
    if (before instanceof Text && before.getNodeValue().trim().isEmpty())
      e.getParentNode().removeChild(before);
    e.getParentNode().removeChild(e);
  }
}
