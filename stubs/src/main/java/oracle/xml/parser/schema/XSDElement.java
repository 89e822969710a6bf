// A stand-in for the vendor's XML schema processor, written for this project on Xerces' DOM.
package oracle.xml.parser.schema;

/**
 * An element declaration of a schema.
 */
public class XSDElement {
  private final String name;

  XSDElement(String name) {
    this.name = name;
  }

  public String getName() {
    return name;
  }
}
