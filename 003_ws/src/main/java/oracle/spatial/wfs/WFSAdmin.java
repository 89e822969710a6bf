package oracle.spatial.wfs;

import static oracle.spatial.wfs.WFSConstants.XSD_URL;
import static oracle.spatial.wfs.WFSUtil.add;

import oracle.xml.parser.schema.XMLSchema;
import oracle.xml.parser.v2.XMLDocument;
import oracle.xml.parser.v2.XMLElement;

/**
 * Schemas made when feature types and their columns are set up.
 */
public class WFSAdmin {

  /**
   * The wrapper schema of an XMLType column: in namespaceURL (the feature type's), an element
   * named wrapperColName holding the root element of the column's schema, which it imports from
   * the servlet's XMLTYPEID URL for that column id.
   */
  public static XMLDocument registerXMLTypeColumn(XMLSchema columnSchema, String rootElementName,
                                                  String namespaceURL, String wrapperColName,
                                                  String xmlTypeId, String wfsServletDir) {
    String columnNs = columnSchema.getSchemaTargetNS();
    XMLElement schema = add(new XMLDocument(), XSD_URL, "xsd:schema", null);
    schema.setAttribute("targetNamespace", namespaceURL);
    schema.setAttribute("elementFormDefault", "qualified");
    XMLElement imp = add(schema, XSD_URL, "xsd:import", null);
    if (!columnNs.equals("")) {
      schema.setAttributeNS(WFSConstants.XMLNS_URL, "xmlns:col", columnNs);
      imp.setAttribute("namespace", columnNs);
    }
    imp.setAttribute("schemaLocation", wfsServletDir +
                     "?SERVICE=WFS&REQUEST=DescribeFeatureType&VERSION=1.0.0&XMLTYPEID=" + xmlTypeId);
    XMLElement element = add(schema, XSD_URL, "xsd:element", null);
    element.setAttribute("name", wrapperColName);
    XMLElement sequence = add(add(element, XSD_URL, "xsd:complexType", null), XSD_URL, "xsd:sequence", null);
    add(sequence, XSD_URL, "xsd:element", null)
      .setAttribute("ref", (columnNs.equals("") ? "" : "col:") + rootElementName);
    return (XMLDocument)schema.getOwnerDocument();
  }
}
