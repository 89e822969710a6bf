/*
 * Chooses which connection pool implementation serves a data source by probing the handler's XML
 * descriptor for Proxy_management child elements. Proxy authentication is tested first, then
 * application user management, then a fixed application user, and the first element found decides.
 * Each choice is logged with the handler and data source names.
 */
package oracle.spatial.ws.connectionpool;

import oracle.spatial.util.Logger;
import oracle.xml.parser.v2.XMLElement;

/**
 * 
 *         <p/>
 *         This class instantiates a ConnectionPoolImpl depending on the type of
 *         user management specified in the WSConfig file
 */

public class ConnectionPoolFactory {

	private static Logger logger = Logger
			.getLogger("oracle.spatial.ws.connectionpool.ConnectionPoolFactory");

	public static ConnectionPool getConnectionPool(String dataSourceName,
			String handlerName, XMLElement handlerDescriptor) {
		try {
			ConnectionPoolImpl connPool = null;
			String search = "Proxy_management/Proxy_authentication";
			// Order matters: a descriptor naming several schemes gets the first one matched, so
			// reordering these checks changes which pool is built.
			if (handlerDescriptor.selectSingleNode(search, null) != null) {
				logger
						.info("Choosing Proxy Authentication for handler "
								+ handlerName + " and data source "
								+ dataSourceName);
				connPool = new ConnectionPoolProxyAuthImpl(dataSourceName);
			} else {
				search = "Proxy_management/Application_user_management";
				if (handlerDescriptor.selectSingleNode(search, null) != null) {
					logger.info("Choosing Application User Management "
							+ "for handler " + handlerName + " and data source "
							+ dataSourceName);
					connPool = new ConnectionPoolAppUserMgmImpl(dataSourceName);
				} else {
					search = "Proxy_management/Fixed_app_user";
					if (handlerDescriptor.selectSingleNode(search, null) != null) {
						logger.info("Choosing Fixed Application User"
								+ " for handler " + handlerName
								+ " and data source " + dataSourceName);
						connPool = new ConnectionPoolFixedAppUserImpl(
								dataSourceName);
					} else {
						// No scheme matched, so connPool stays null and the caller receives null.
						logger
								.error("Cannot determine type of app user for data "
										+ "source "
										+ dataSourceName
										+ ". "
										+ "Please config either "
										+ "Proxy_management/Proxy_authentication, "
										+ "Proxy_management/Application_user_management, "
										+ "or Proxy_management/Fixed_app_user in WSConfig.");
					}
				}
			}
			return connPool;
		} catch (Exception e) {
			// An exception, such as one thrown while building the pool, is only logged, so the
			// method falls through to return null.
			logger.error(e);
		}
		return null;
	}
}
