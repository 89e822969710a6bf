package oracle.spatial.wfs;

import java.util.ArrayList;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.TreeMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import oracle.spatial.ows.exception.InvalidParameterValueException;
import oracle.spatial.ws.cache.CacheConstants;
import oracle.spatial.ws.cache.CacheManager;
import oracle.xml.parser.v2.XMLElement;

import org.w3c.dom.Document;
import org.w3c.dom.Node;

/**
 * Helpers of the WFS requests.
 */
public class WFSUtil {

  /** Whether the value is one or more digits. */
  public static boolean containingOnlyNumbers(String value) {
    return value.matches("[0-9]+");
  }

  /** Appends a new element, with the text unless it is null, to a document or an element. */
  public static XMLElement add(Node parent, String namespaceUrl, String qualifiedName, String text) {
    Document doc = parent instanceof Document ? (Document)parent : parent.getOwnerDocument();
    XMLElement e = (XMLElement)doc.createElementNS(namespaceUrl, qualifiedName);
    if (text != null)
      e.appendChild(doc.createTextNode(text));
    parent.appendChild(e);
    return e;
  }

  /** The entries of the published feature types, by feature type id. */
  public static ArrayList getFeatureTypes(CacheManager cm) {
    ArrayList types = new ArrayList();
    for (Iterator i = new TreeMap(cm.getFtIdNameMap()).values().iterator(); i.hasNext(); )
      types.add(cm.getFeatureTypeTable().get(i.next()));
    return types;
  }

  /**
   * The full name of a TYPENAME value, name or prefix:name. The prefix is bound by the NAMESPACE
   * parameter (xmlns(prefix=URL),...) or else is a feature type's own prefix.
   * @throws InvalidParameterValueException when no published feature type has that name
   */
  public static String getFullName(String typeName, String namespace, CacheManager cm)
    throws InvalidParameterValueException {
    int colon = typeName.indexOf(':');
    String prefix = colon < 0 ? null : typeName.substring(0, colon);
    String name = typeName.substring(colon + 1);
    Matcher m = namespace == null || prefix == null ? null :
      Pattern.compile("xmlns\\(" + Pattern.quote(prefix) + "=([^)]*)\\)").matcher(namespace);
    String url = m != null && m.find() ? m.group(1) : null;
    ArrayList types = getFeatureTypes(cm);
    for (int i = 0; i < types.size(); i++) {
      Hashtable info = (Hashtable)types.get(i);
      if (name.equals(info.get(CacheConstants.FEATURETYPENAME)) &&
          (prefix == null || (url == null ? prefix.equals(info.get(CacheConstants.NSPREFIX))
                                          : url.equals(info.get(CacheConstants.NAMESPACEURL)))))
        return CacheManager.getFullName((String)info.get(CacheConstants.NAMESPACEURL), name);
    }
    throw new InvalidParameterValueException("TYPENAME parameter value is invalid: " + typeName,
                                             "typeName", "WFSUtil.getFullName", null);
  }
}
