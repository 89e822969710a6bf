// A stand-in for the vendor's XML parser package, written for this project on Xerces.
package oracle.xml.parser.v2;

import org.apache.xerces.dom.TextImpl;

/**
 * A text node of an XMLDocument.
 */
public class XMLText extends TextImpl implements XMLNode {
  XMLText(XMLDocument owner, String data) {
    super(owner, data);
  }
}
