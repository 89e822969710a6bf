// A stand-in for the vendor's XML schema processor, written for this project on Xerces' DOM.
package oracle.xml.parser.schema;

import java.net.URL;

import oracle.xml.parser.v2.XMLDocument;

/**
 * Builds an XMLSchema from a parsed schema document.
 */
public class XSDBuilder {
  /**
   * The schema's own declarations; includes and imports, which would be resolved against
   * baseURL, are not followed.
   */
  public XMLSchema build(XMLDocument schemaDoc, URL baseURL) {
    return new XMLSchema(schemaDoc);
  }
}
