package oracle.spatial.csw;

/**
 * CSW namespaces, keys and the settings that CSWServlet fills from the config files.
 */
public class CSWConstants {
  public static final String CSW_URL = "http://www.opengis.net/cat/csw";
  public static final String OWS_URL = "http://www.opengis.net/ows";
  public static final String XLINK_URL = "http://www.w3.org/1999/xlink";
  public static final String XSD_URL = "http://www.w3.org/2001/XMLSchema";

  /** Key of a record type's own schema in its CSWCacheManager.getTypeInfo() entry. */
  public static final String DESCRIBERECORDTYPE = "DescribeRecordType";

  /** CSW_SERVLET_DIR: the CSW GET URL. */
  public static String SERVLET_DIR = "";
  /** CSW_XSD_DIR and CSW_EX_XSD_DIR: the schema directories (the example one defaults to the other). */
  public static String CSW_XSD_DIR = "";
  public static String CSW_EX_XSD_DIR = "";
}
