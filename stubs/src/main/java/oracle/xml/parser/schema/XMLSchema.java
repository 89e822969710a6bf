// A stand-in for the vendor's XML schema processor, written for this project on Xerces' DOM.
package oracle.xml.parser.schema;

import java.util.Hashtable;

import org.w3c.dom.Document;

/**
 * A built schema: one XMLSchemaNode for the schema document's target namespace ("" when it has
 * none).
 */
public class XMLSchema {
  private final String targetNS;
  private final Hashtable nodes = new Hashtable();

  XMLSchema(Document schemaDoc) {
    targetNS = schemaDoc.getDocumentElement().getAttribute("targetNamespace");
    nodes.put(targetNS, new XMLSchemaNode(schemaDoc.getDocumentElement()));
  }

  public String getSchemaTargetNS() {
    return targetNS;
  }

  public XMLSchemaNode getSchemaByTargetNS(String namespace) {
    return (XMLSchemaNode)nodes.get(namespace);
  }

  /** Namespace to XMLSchemaNode. */
  public Hashtable getXMLSchemaNodeTable() {
    return nodes;
  }
}
