package oracle.spatial.ws.cache;

/**
 * The keys of the cache's feature type and XMLType column entries, and namespace URLs.
 */
public class CacheConstants {
  public static final String FEATURETYPEID = "featureTypeId";
  public static final String NAMESPACEURL = "namespaceUrl";
  public static final String NSPREFIX = "namespacePrefix";
  public static final String FEATURETYPENAME = "featureTypeName";
  public static final String TITLE = "title";
  public static final String SRS = "srs";
  /** The table of a relational feature type. */
  public static final String DATAPOINTER = "dataPointer";
  public static final String PKEYCOL = "pkeyCol";
  public static final String DOCBASED = "docBased";
  /** The location of a document-based feature type's reference schema. */
  public static final String XSDREF = "xsdRef";
  public static final String DESCRIBEFEATURETYPE = "describeFeatureType";
  public static final String LASTDESCRIBEFEATURETYPEGENTS = "lastDescribeFeatureTypeGenTS";
  public static final String LASTFEATUREUPDATETS = "lastFeatureUpdateTS";
  public static final String COLUMNNAME = "columnName";
  /** The attribute path from an object column down to the XMLType attribute, an ArrayList. */
  public static final String OBJPATHINFO = "objPathInfo";

  public static final String OGC_URL = "http://www.opengis.net/ogc";
  public static final String XSI_URL = "http://www.w3.org/2001/XMLSchema-instance";
}
