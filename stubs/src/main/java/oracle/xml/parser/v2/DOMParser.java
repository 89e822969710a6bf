// A stand-in for the vendor's XML parser package, written for this project on Xerces.
package oracle.xml.parser.v2;

import java.io.IOException;
import java.io.InputStream;

import org.xml.sax.InputSource;
import org.xml.sax.SAXException;

/**
 * A namespace-aware Xerces DOM parser whose documents are XMLDocuments.
 */
public class DOMParser {
  /** Attribute name: Boolean, whether entity references are replaced by their content. */
  public static final String EXPAND_ENTITYREF = "ExpandEntityRef";

  private final org.apache.xerces.parsers.DOMParser parser = new org.apache.xerces.parsers.DOMParser();

  public DOMParser() {
    try {
      parser.setFeature("http://apache.org/xml/features/dom/defer-node-expansion", false);
      parser.setProperty("http://apache.org/xml/properties/dom/document-class-name",
                         XMLDocument.class.getName());
    } catch (SAXException e) {
      throw new IllegalStateException(e);
    }
  }

  public void setAttribute(String name, Object value) throws SAXException {
    if (EXPAND_ENTITYREF.equals(name))
      parser.setFeature("http://apache.org/xml/features/dom/create-entity-ref-nodes", !(Boolean)value);
  }

  public void parse(InputStream in) throws SAXException, IOException { parser.parse(new InputSource(in)); }

  /** The document of the last parse. */
  public XMLDocument getDocument() { return (XMLDocument)parser.getDocument(); }
}
