package oracle.spatial.csw;

import java.sql.Connection;
import java.util.Hashtable;

import oracle.spatial.util.JDBCAdapter;
import oracle.spatial.ws.CacheLoader;
import oracle.spatial.ws.WSProperties;

/**
 * The CSW caches by cache id, each with its result set cache and the connection it was loaded on.
 */
public class CSWCacheLoader {
  private static Hashtable caches = new Hashtable();
  private static Hashtable resultSetCaches = new Hashtable();
  private static Hashtable connections = new Hashtable();

  /**
   * Loads the cache named by CSW_CACHE_ID on a connection of the data source named by
   * CSW_ADMIN_CONN_NAME.
   */
  public static void loadCache() throws Exception {
    String adminConnName = WSProperties.getProperty("CSW_ADMIN_CONN_NAME");
    load(WSProperties.getProperty("CSW_CACHE_ID"), JDBCAdapter.getOracleConnection(
        CacheLoader.getConnection(JDBCAdapter.getDataSource(new String[] { adminConnName })[0])));
  }

  /**
   * Reads the record types from the CSW metadata tables into the cache of that id; the
   * connection is kept for the requests that use the cache.
   */
  public static synchronized void load(String cacheId, Connection conn) throws Exception {
    caches.put(cacheId, new CSWCacheManager(conn));
    resultSetCaches.put(cacheId, new CSWResultSetCache());
    connections.put(cacheId, conn);
  }

  /** The cache of that id, or null when it is not loaded. */
  public static CSWCacheManager getCache(String cacheId) {
    return (CSWCacheManager)caches.get(cacheId);
  }

  public static CSWResultSetCache getResultSetCache(String cacheId) {
    return (CSWResultSetCache)resultSetCaches.get(cacheId);
  }

  public static Connection getCacheConnection(String cacheId) {
    return (Connection)connections.get(cacheId);
  }
}
