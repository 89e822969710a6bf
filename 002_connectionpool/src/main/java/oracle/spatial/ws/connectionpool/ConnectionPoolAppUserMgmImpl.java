package oracle.spatial.ws.connectionpool;

import java.sql.SQLException;

import oracle.jdbc.OracleConnection;

/**
 * Application user management: the connection stays the data source's user, and the request's
 * application user(s) are set on the session as its client identifier, comma separated.
 */
public class ConnectionPoolAppUserMgmImpl extends ConnectionPoolImpl {

	public ConnectionPoolAppUserMgmImpl(String jndiName) {
		super(jndiName);
	}

	protected void setUsersForConnection(OracleConnection conn, String[] users,
			String workspaceId) throws SQLException {
		StringBuilder ids = new StringBuilder();
		for (int i = 0; users != null && i < users.length; i++) {
			if (users[i] != null)
				ids.append(ids.length() > 0 ? "," : "").append(users[i]);
		}
		conn.setClientInfo("OCSID.CLIENTID", ids.toString());
		setWorkspaceId(conn, workspaceId);
	}
}
