package oracle.spatial.wfs;

/**
 * The WFS settings that WFSServlet fills from WFSConfig.xml (the schema base URLs, each ending in
 * /, and the GetFeature query timeout in seconds), and the namespace URLs.
 */
public class WFSConstants {
  public static String XSD_DIR = "";
  public static String GML3_DIR = "";
  public static String WFS_EX_XSD_DIR = "";
  public static int QUERYTIMEOUT = 10;

  public static final String WFS_URL = "http://www.opengis.net/wfs";
  public static final String GML_URL = "http://www.opengis.net/gml";
  public static final String OWS_URL = "http://www.opengis.net/ows";
  public static final String XLINK_URL = "http://www.w3.org/1999/xlink";
  public static final String XSD_URL = "http://www.w3.org/2001/XMLSchema";
  public static final String XMLNS_URL = "http://www.w3.org/2000/xmlns/";
}
