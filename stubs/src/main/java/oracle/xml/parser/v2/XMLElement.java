// A stand-in for the vendor's XML parser package, written for this project on Xerces.
package oracle.xml.parser.v2;

import org.apache.xerces.dom.ElementNSImpl;

/**
 * An element of an XMLDocument.
 */
public class XMLElement extends ElementNSImpl implements XMLNode {
  XMLElement(XMLDocument owner, String namespaceURI, String qualifiedName) {
    super(owner, namespaceURI, qualifiedName);
  }

  XMLElement(XMLDocument owner, String namespaceURI, String qualifiedName, String localName) {
    super(owner, namespaceURI, qualifiedName, localName);
  }
}
