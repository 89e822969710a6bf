/*
 * Reads the WFS metadata tables into a new CacheManager and keeps it in a static table under the
 * WFS_CACHE_ID property, where getCache finds it. loadCache takes a connection from the data
 * source named by WFS_ADMIN_CONN_NAME, runs load on it and closes the connection even when loading
 * fails. load reads the feature types first, then the reference schemas, then the XMLType column
 * entries, which use the namespace URLs gathered in the first pass. Entries are Hashtables keyed
 * by the CacheConstants, and put leaves out any key whose column value is null.
 */
package oracle.spatial.ws;

import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Hashtable;

import javax.sql.DataSource;

import oracle.spatial.util.JDBCAdapter;
import oracle.spatial.ws.cache.CacheConstants;
import oracle.spatial.ws.cache.CacheManager;

/**
 * Loads the WFS metadata caches through the admin data source.
 */
public class CacheLoader {
  /**
   * Cache id to CacheManager, shared by every caller of loadCache and getCache.
   */
  private static final Hashtable caches = new Hashtable();

  /**
   * A connection from the given data source.
   */
  public static Connection getConnection(DataSource ds) throws SQLException {
    return ds.getConnection();
  }

  /**
   * Reads the published feature types through the data source named by WFS_ADMIN_CONN_NAME and
   * keeps them as the cache named by WFS_CACHE_ID, replacing any earlier one.
   */
  public static void loadCache() throws Exception {
    DataSource ds = JDBCAdapter.getDataSource(
        new String[] { WSProperties.getProperty("WFS_ADMIN_CONN_NAME") })[0];
    Connection conn = getConnection(ds);
    try {
      // The put runs only after load has returned, so a load that throws leaves any earlier cache
      // under that id in place.
      caches.put(WSProperties.getProperty("WFS_CACHE_ID"), load(conn));
    } finally {
      conn.close();
    }
  }

  /** The cache loaded under that id, or null. */
  public static CacheManager getCache(String cacheId) {
    return (CacheManager)caches.get(cacheId);
  }

  private static CacheManager load(Connection conn) throws Exception {
    CacheManager cm = new CacheManager();
    // Feature type id to namespace URL; the XMLType column query reads it to give each column the
    // namespace of its feature type.
    Hashtable namespaces = new Hashtable();
    Statement st = conn.createStatement();
    ResultSet rs = null;
    try {
      rs = st.executeQuery(
          "select featureTypeId, namespaceUrl, namespacePrefix, featureTypeName, title, srs, " +
          "dataPointer, pkeyCol, docBased, xsdRef, describeFeatureType, " +
          "lastDescribeFeatureTypeGenTS, lastFeatureUpdateTS from MDSYS.WFS_FeatureType$");
      while (rs.next()) {
        Hashtable info = new Hashtable();
        Integer id = rs.getInt(1);
        String fullName = CacheManager.getFullName(rs.getString(2), rs.getString(4));
        put(info, CacheConstants.FEATURETYPEID, id);
        put(info, CacheConstants.NAMESPACEURL, rs.getString(2));
        put(info, CacheConstants.NSPREFIX, rs.getString(3));
        put(info, CacheConstants.FEATURETYPENAME, rs.getString(4));
        put(info, CacheConstants.TITLE, rs.getString(5));
        put(info, CacheConstants.SRS, rs.getString(6));
        put(info, CacheConstants.DATAPOINTER, rs.getString(7));
        put(info, CacheConstants.PKEYCOL, rs.getString(8));
        // Autoboxing gives Boolean.TRUE or Boolean.FALSE, so isDocBasedFeatureType can compare the
        // stored value with Boolean.TRUE by identity.
        put(info, CacheConstants.DOCBASED, rs.getInt(9) == 1);
        put(info, CacheConstants.XSDREF, rs.getString(10));
        String xsd = rs.getString(11);
        if (xsd != null)
          info.put(CacheConstants.DESCRIBEFEATURETYPE, CacheManager.parse(xsd));
        put(info, CacheConstants.LASTDESCRIBEFEATURETYPEGENTS, rs.getTimestamp(12));
        put(info, CacheConstants.LASTFEATUREUPDATETS, rs.getTimestamp(13));
        cm.getFeatureTypeTable().put(fullName, info);
        cm.getFtIdNameMap().put(id, fullName);
        namespaces.put(id, rs.getString(2));
      }
      // Each query reuses st, and JDBC closes a statement's open result set when the statement
      // runs again, so only the last rs is left to close.
      rs = st.executeQuery("select location, xsd from MDSYS.WFS_RefSchema$");
      while (rs.next())
        cm.getRefXSDs().put(rs.getString(1), rs.getString(2));
      rs = st.executeQuery("select id, featureTypeId, columnName, objPathInfo, xsdDesc, " +
                           "xsdWrapperDesc from MDSYS.WFS_FeatureTypeXMLCOLINFO$");
      while (rs.next()) {
        Hashtable info = new Hashtable();
        put(info, CacheConstants.FEATURETYPEID, rs.getInt(2));
        // If no feature type with this id was loaded, the lookup gives null and put leaves
        // NAMESPACEURL out.
        put(info, CacheConstants.NAMESPACEURL, namespaces.get(rs.getInt(2)));
        put(info, CacheConstants.COLUMNNAME, rs.getString(3));
        if (rs.getString(4) != null)
          info.put(CacheConstants.OBJPATHINFO, new ArrayList(Arrays.asList(rs.getString(4).split("\\."))));
        info.put("xmlTypeXsd", CacheManager.parse(rs.getString(5)));
        if (rs.getString(6) != null)
          info.put("xmlTypeWrapperXsd", CacheManager.parse(rs.getString(6)));
        cm.getXMLTypeInfoHt().put(rs.getInt(1), info);
      }
    } finally {
      Util.close(rs, st);
    }
    return cm;
  }

  /** Hashtable takes no nulls: a null value leaves the key out. */
  private static void put(Hashtable info, String key, Object value) {
    if (value != null)
      info.put(key, value);
  }
}
