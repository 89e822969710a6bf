package oracle.spatial.ws.cache;

import java.io.ByteArrayInputStream;
import java.nio.charset.StandardCharsets;
import java.util.Hashtable;

import oracle.spatial.util.Logger;
import oracle.xml.parser.v2.DOMParser;
import oracle.xml.parser.v2.XMLDocument;

/**
 * The published WFS feature types, as CacheLoader reads them from the metadata tables. A feature
 * type is known by its full name "{namespace URL}name"; its entry is a Hashtable keyed by the
 * CacheConstants. XMLType columns of relational types are entries keyed by their column id.
 */
public class CacheManager {
  private static Logger logger = Logger.getLogger("oracle.spatial.ws.cache.CacheManager");

  private final Hashtable featureTypeTable = new Hashtable();
  private final Hashtable ftIdNameMap = new Hashtable();
  private final Hashtable refXSDs = new Hashtable();
  private final Hashtable xmlTypeInfoHt = new Hashtable();

  /** Full name to the feature type's entry. */
  public Hashtable getFeatureTypeTable() {
    return featureTypeTable;
  }

  /** Feature type id (Integer) to full name. */
  public Hashtable getFtIdNameMap() {
    return ftIdNameMap;
  }

  /** Column id (Integer) to the XMLType column's entry. */
  public Hashtable getXMLTypeInfoHt() {
    return xmlTypeInfoHt;
  }

  /** Reference schema location to its text. */
  public Hashtable getRefXSDs() {
    return refXSDs;
  }

  public static String getFullName(String namespaceUrl, String name) {
    return "{" + namespaceUrl + "}" + name;
  }

  public static String getNsUrlSegment(String fullName) {
    return fullName.substring(1, fullName.indexOf('}'));
  }

  public static String getNameSegment(String fullName) {
    return fullName.substring(fullName.indexOf('}') + 1);
  }

  public boolean isDocBasedFeatureType(String fullName) {
    return ((Hashtable)featureTypeTable.get(fullName)).get(CacheConstants.DOCBASED) == Boolean.TRUE;
  }

  /** The location of the feature type's reference schema, or null. */
  public String getftXSDRef(String fullName) {
    return (String)((Hashtable)featureTypeTable.get(fullName)).get(CacheConstants.XSDREF);
  }

  /** The reference schema at that location, freshly parsed, so callers may change it. */
  public Object getftRefXSD(String location) throws Exception {
    return parse((String)refXSDs.get(location));
  }

  /** Logs the feature type table. */
  public void printTable() {
    logger.finest("Feature types: " + featureTypeTable);
  }

  public static XMLDocument parse(String xml) throws Exception {
    DOMParser parser = new DOMParser();
    parser.parse(new ByteArrayInputStream(xml.getBytes(StandardCharsets.UTF_8)));
    return parser.getDocument();
  }
}
