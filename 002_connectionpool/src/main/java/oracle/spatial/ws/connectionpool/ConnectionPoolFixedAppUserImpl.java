package oracle.spatial.ws.connectionpool;

import java.sql.SQLException;

import oracle.jdbc.OracleConnection;

/**
 * A fixed application user: every request runs as the data source's own user; only the workspace
 * is set.
 */
public class ConnectionPoolFixedAppUserImpl extends ConnectionPoolImpl
		implements ConnectionPoolFixedAppUser {

	public ConnectionPoolFixedAppUserImpl(String jndiName) {
		super(jndiName);
	}

	protected void setUsersForConnection(OracleConnection conn, String[] users,
			String workspaceId) throws SQLException {
		setWorkspaceId(conn, workspaceId);
	}
}
