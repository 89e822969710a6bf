// A stand-in for the vendor's XML parser package, written for this project on Xerces.
package oracle.xml.parser.v2;

import java.io.IOException;
import java.io.OutputStream;
import java.io.PrintWriter;
import java.util.Iterator;

import javax.xml.namespace.NamespaceContext;
import javax.xml.transform.OutputKeys;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerException;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;
import javax.xml.xpath.XPath;
import javax.xml.xpath.XPathConstants;
import javax.xml.xpath.XPathExpressionException;
import javax.xml.xpath.XPathFactory;

import org.w3c.dom.Document;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * What the parsed and created nodes share: XPath 1.0 selection from this node and printing.
 * A null resolver resolves prefixes from the namespace declarations in scope at this node.
 */
public interface XMLNode {

  default Node selectSingleNode(String xpath, NSResolver resolver) throws XPathExpressionException {
    return (Node)newXPath(resolver).evaluate(xpath, this, XPathConstants.NODE);
  }

  default NodeList selectNodes(String xpath, NSResolver resolver) throws XPathExpressionException {
    return (NodeList)newXPath(resolver).evaluate(xpath, this, XPathConstants.NODESET);
  }

  /** Writes the node as XML text; a document gets an XML declaration with its encoding (default UTF-8). */
  default void print(OutputStream out) throws IOException {
    print(new StreamResult(out));
  }

  default void print(PrintWriter out) throws IOException {
    print(new StreamResult(out));
    out.flush();
  }

  private void print(StreamResult result) throws IOException {
    Node node = (Node)this;
    Document doc = node instanceof Document ? (Document)node : node.getOwnerDocument();
    try {
      Transformer t = TransformerFactory.newInstance().newTransformer();
      t.setOutputProperty(OutputKeys.ENCODING, doc.getXmlEncoding() == null ? "UTF-8" : doc.getXmlEncoding());
      t.setOutputProperty(OutputKeys.OMIT_XML_DECLARATION, node == doc ? "no" : "yes");
      t.transform(new DOMSource(node), result);
    } catch (TransformerException e) {
      throw new IOException(e);
    }
  }

  private XPath newXPath(NSResolver resolver) {
    XPath xp = XPathFactory.newInstance().newXPath();
    xp.setNamespaceContext(new NamespaceContext() {
      public String getNamespaceURI(String prefix) {
        return resolver != null ? resolver.resolveNamespacePrefix(prefix)
                                : ((Node)XMLNode.this).lookupNamespaceURI(prefix);
      }
      public String getPrefix(String uri) { return null; }
      public Iterator<String> getPrefixes(String uri) { return null; }
    });
    return xp;
  }
}
