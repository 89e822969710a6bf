package oracle.spatial.ws.connectionpool;

import java.sql.SQLException;

import oracle.jdbc.OracleConnection;

/**
 * Hands out connections set to the user(s) and workspace of a request, and takes them back.
 */
public interface ConnectionPool {
	OracleConnection getUserConnection(String[] users, String workspaceId)
			throws SQLException;

	void relinquishUserConnection(OracleConnection userConn) throws SQLException;
}
