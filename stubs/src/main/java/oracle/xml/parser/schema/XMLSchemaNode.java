// A stand-in for the vendor's XML schema processor, written for this project on Xerces' DOM.
package oracle.xml.parser.schema;

import java.util.ArrayList;

import org.w3c.dom.Element;
import org.w3c.dom.Node;

/**
 * The declarations of one namespace of a schema.
 */
public class XMLSchemaNode {
  private final Element schema;

  XMLSchemaNode(Element schema) {
    this.schema = schema;
  }

  /** The top-level element declarations, in document order. */
  public XSDElement[] getElementSet() {
    ArrayList<XSDElement> elements = new ArrayList<>();
    for (Node n = schema.getFirstChild(); n != null; n = n.getNextSibling())
      if (n instanceof Element && "element".equals(n.getLocalName()))
        elements.add(new XSDElement(((Element)n).getAttribute("name")));
    return elements.toArray(new XSDElement[0]);
  }
}
