// A stand-in for the vendor's XML parser package, written for this project on Xerces.
package oracle.xml.parser.v2;

import org.apache.xerces.dom.DocumentImpl;
import org.w3c.dom.Attr;
import org.w3c.dom.Element;
import org.w3c.dom.Text;
import org.w3c.dom.TypeInfo;

/**
 * A Xerces document whose new elements and text nodes are XMLElement and XMLText. It is also an
 * Element standing for its document element, since the code hands a parsed document on where an
 * Element is expected: the Element methods, getLocalName and getNamespaceURI answer for the
 * document element, every other Node method keeps its Document meaning (node type, name,
 * children), so transformers and XPath still see a document.
 */
public class XMLDocument extends DocumentImpl implements XMLNode, Element {

  public XMLDocument getDocument() { return this; }

  /** The encoding that print writes and declares (UTF-8 when neither set nor parsed). */
  public void setEncoding(String encoding) { setXmlEncoding(encoding); }

  public Element createElementNS(String namespaceURI, String qualifiedName) {
    return new XMLElement(this, namespaceURI, qualifiedName);
  }
  /** Called by the Xerces parser for each element it reads. */
  public Element createElementNS(String namespaceURI, String qualifiedName, String localName) {
    return new XMLElement(this, namespaceURI, qualifiedName, localName);
  }
  public Text createTextNode(String data) { return new XMLText(this, data); }

  public String getLocalName() {
    Element e = getDocumentElement();
    return e == null ? null : e.getLocalName();
  }
  public String getNamespaceURI() {
    Element e = getDocumentElement();
    return e == null ? null : e.getNamespaceURI();
  }

  public String getTagName() { return getDocumentElement().getTagName(); }
  public String getAttribute(String name) { return getDocumentElement().getAttribute(name); }
  public void setAttribute(String name, String value) { getDocumentElement().setAttribute(name, value); }
  public void removeAttribute(String name) { getDocumentElement().removeAttribute(name); }
  public Attr getAttributeNode(String name) { return getDocumentElement().getAttributeNode(name); }
  public Attr setAttributeNode(Attr a) { return getDocumentElement().setAttributeNode(a); }
  public Attr removeAttributeNode(Attr a) { return getDocumentElement().removeAttributeNode(a); }
  public String getAttributeNS(String ns, String name) { return getDocumentElement().getAttributeNS(ns, name); }
  public void setAttributeNS(String ns, String name, String value) {
    getDocumentElement().setAttributeNS(ns, name, value);
  }
  public void removeAttributeNS(String ns, String name) { getDocumentElement().removeAttributeNS(ns, name); }
  public Attr getAttributeNodeNS(String ns, String name) { return getDocumentElement().getAttributeNodeNS(ns, name); }
  public Attr setAttributeNodeNS(Attr a) { return getDocumentElement().setAttributeNodeNS(a); }
  public boolean hasAttribute(String name) { return getDocumentElement().hasAttribute(name); }
  public boolean hasAttributeNS(String ns, String name) { return getDocumentElement().hasAttributeNS(ns, name); }
  public TypeInfo getSchemaTypeInfo() { return getDocumentElement().getSchemaTypeInfo(); }
  public void setIdAttribute(String name, boolean isId) { getDocumentElement().setIdAttribute(name, isId); }
  public void setIdAttributeNS(String ns, String name, boolean isId) {
    getDocumentElement().setIdAttributeNS(ns, name, isId);
  }
  public void setIdAttributeNode(Attr a, boolean isId) { getDocumentElement().setIdAttributeNode(a, isId); }
}
