package oracle.spatial.csw;

import java.util.List;
import java.util.ResourceBundle;

import oracle.spatial.ws.cache.CacheManager;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;

/**
 * Record type names, schema pruning and the CSW exception messages.
 */
public class CSWProcessor {
  private static ResourceBundle exceptionMessages;

  /** Loads oracle/spatial/csw/CSWExceptionMessages.properties once. */
  public static synchronized void loadExceptionMessageBundle() {
    if (exceptionMessages == null)
      exceptionMessages = ResourceBundle.getBundle("oracle.spatial.csw.CSWExceptionMessages");
  }

  /** The message of an exception code, e.g. CSW-1025. */
  public static String getExceptionCode(String code) {
    return exceptionMessages.getString(code);
  }

  /** The local name of a record type name "{namespace URL}local name". */
  public static String getNameSegment(String rtName) {
    return CacheManager.getNameSegment(rtName);
  }

  /** The namespace URL of a record type name "{namespace URL}local name". */
  public static String getNsUrlSegment(String rtName) {
    return CacheManager.getNsUrlSegment(rtName);
  }

  /** Removes the schema's top-level element declarations whose name is not in names. */
  public static void removeRedundantXSDElements(Document xsdDoc, List names) {
    Element schema = xsdDoc.getDocumentElement();
    for (Node n = schema.getFirstChild(), next; n != null; n = next) {
      next = n.getNextSibling();
      if (n instanceof Element && CSWConstants.XSD_URL.equals(n.getNamespaceURI()) &&
          "element".equals(n.getLocalName()) && !names.contains(((Element)n).getAttribute("name")))
        schema.removeChild(n);
    }
  }
}
