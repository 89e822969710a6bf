package oracle.spatial.ws.connectionpool;

import java.sql.SQLException;
import java.util.Properties;

import oracle.jdbc.OracleConnection;

/**
 * Proxy authentication: the connection opens a proxy session for the request's user, so the
 * database runs the request as that user. A null user leaves the data source's own user.
 */
public class ConnectionPoolProxyAuthImpl extends ConnectionPoolImpl {

	public ConnectionPoolProxyAuthImpl(String jndiName) {
		super(jndiName);
	}

	protected void setUsersForConnection(OracleConnection conn, String[] users,
			String workspaceId) throws SQLException {
		if (users != null && users.length > 0 && users[0] != null) {
			Properties props = new Properties();
			props.put(OracleConnection.PROXY_USER_NAME, users[0]);
			conn.openProxySession(OracleConnection.PROXYTYPE_USER_NAME, props);
		}
		setWorkspaceId(conn, workspaceId);
	}
}
