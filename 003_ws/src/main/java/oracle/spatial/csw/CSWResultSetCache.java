package oracle.spatial.csw;

/**
 * The result sets kept for one CSW cache. CSWCacheLoader makes one with each cache; the GET
 * interface only hands it on.
 */
public class CSWResultSetCache {
}
