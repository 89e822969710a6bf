package oracle.spatial.ws;

import java.io.FileInputStream;
import java.io.InputStream;
import java.util.Hashtable;
import java.util.logging.Level;

import javax.servlet.http.HttpServletRequest;

import oracle.spatial.util.Logger;
import oracle.xml.parser.v2.DOMParser;
import oracle.xml.parser.v2.XMLDocument;

import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.Text;

/**
 * The web services' configuration: the paths of WEB-INF/conf/WSConfig.xml, WFSConfig.xml and
 * CSWConfig.xml (set by the servlets' and the SOAP endpoint's init) and the properties they hold.
 * A property is a child element of the config file's root, e.g. &lt;LOG_LEVEL&gt;INFO&lt;/LOG_LEVEL&gt;;
 * WSConfig.xml is read first, then WFSConfig.xml, then CSWConfig.xml.
 */
public class WSProperties {
  private static Logger logger = Logger.getLogger("oracle.spatial.ws.WSProperties");

  private static String rootPath;
  private static String path;
  private static String wfsConfigPath;
  private static String cswConfigPath;

  public static void setRootPath(String p) { rootPath = p; }
  public static String getRootPath() { return rootPath; }
  public static void setPath(String p) { path = p; }
  public static String getPath() { return path; }
  public static void setWFSConfigPath(String p) { wfsConfigPath = p; }
  public static String getWFSConfigPath() { return wfsConfigPath; }
  public static void setCSWConfigPath(String p) { cswConfigPath = p; }
  public static String getCSWConfigPath() { return cswConfigPath; }

  public static XMLDocument parseConfigFile(String fileName) throws Exception {
    DOMParser parser = new DOMParser();
    InputStream in = new FileInputStream(fileName);
    try {
      parser.parse(in);
    } finally {
      in.close();
    }
    return parser.getDocument();
  }

  /** Each config file's properties, read at their first use. */
  private static final Hashtable files = new Hashtable();

  /**
   * The trimmed text of the named property, or null when no config file sets it.
   */
  public static String getProperty(String name) {
    String[] paths = { path, wfsConfigPath, cswConfigPath };
    for (int i = 0; i < paths.length; i++) {
      String file = paths[i];
      if (file == null)
        continue;
      Hashtable props;
      synchronized (files) {
        props = (Hashtable)files.get(file);
        if (props == null) {
          props = readProperties(file);
          files.put(file, props);
        }
      }
      String value = (String)props.get(name);
      if (value != null)
        return value;
    }
    return null;
  }

  /** The first text of each child element of the file's root, by element name. */
  private static Hashtable readProperties(String file) {
    Hashtable props = new Hashtable();
    try {
      Element root = parseConfigFile(file).getDocumentElement();
      for (Node n = root.getFirstChild(); n != null; n = n.getNextSibling()) {
        Node t = n.getFirstChild();
        while (t != null && !(t instanceof Text))
          t = t.getNextSibling();
        if (t != null && !props.containsKey(n.getNodeName()))
          props.put(n.getNodeName(), t.getNodeValue().trim());
      }
    } catch (Exception e) {
      logger.error("Cannot read " + file + ": " + e.getMessage());
    }
    return props;
  }

  /**
   * Sets the global logging level from LOG_LEVEL (a java.util.logging level name).
   */
  public static void setLogProperties() {
    String level = getProperty("LOG_LEVEL");
    if (level != null)
      Logger.setGlobalLevel(Level.parse(level));
  }

  /**
   * The service URLs for a request: SERVICE_URI_PREFIX (configured, else the request's scheme,
   * host, port and context path), and the WFS and CSW GET and the service (POST) URI patterns of
   * the interface asked for: the XML interface's (the XML_ properties) or the SOAP interface's.
   */
  public static Hashtable getProperties(HttpServletRequest request, boolean isXMLInterface) {
    return getProperties(request, isXMLInterface, true);
  }

  /**
   * As above; prefixFromRequest false leaves an unconfigured SERVICE_URI_PREFIX out instead of
   * taking it from the request (the callers then use WFS_SERVLET_DIR / CSW_SERVLET_DIR).
   */
  public static Hashtable getProperties(HttpServletRequest request, boolean isXMLInterface,
                                        boolean prefixFromRequest) {
    Hashtable props = new Hashtable();
    String prefix = getProperty("SERVICE_URI_PREFIX");
    if (prefix == null && prefixFromRequest)
      prefix = request.getScheme() + "://" + request.getServerName() + ":" +
               request.getServerPort() + request.getContextPath();
    if (prefix != null)
      props.put("SERVICE_URI_PREFIX", prefix);
    String interfacePrefix = isXMLInterface ? "XML_" : "";
    String[] keys = { "WFS_GET_URI_PATTERN", "CSW_GET_URI_PATTERN", "SERVICE_URI_PATTERN" };
    for (int i = 0; i < keys.length; i++) {
      String key = keys[i];
      String value = getProperty(interfacePrefix + key);
      if (value != null)
        props.put(key, value);
    }
    return props;
  }
}
