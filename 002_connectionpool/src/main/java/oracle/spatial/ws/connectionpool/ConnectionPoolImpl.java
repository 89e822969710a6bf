package oracle.spatial.ws.connectionpool;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantLock;

import javax.sql.DataSource;

import oracle.jdbc.OracleConnection;
import oracle.spatial.util.JDBCAdapter;
import oracle.spatial.util.Logger;
import oracle.spatial.ws.Util;

/**
 *         <p/>
 *         Each RDBMS data source has a ConnectionPoolImpl. There is a
 *         ConnectionPoolImpl for each of the following Proxy Management schemes:
 *         <ol>
 *         <li> Proxy Authentication
 *         <li> Application User Management
 *         <li> A fixed application user
 *         </ol>
 *         <p/>
 *         Refer to WSConfig.xml and the User Guide for more details.
 */

public abstract class ConnectionPoolImpl implements ConnectionPool {
	private DataSource ds = null;
	private Lock connectionLock = new ReentrantLock();

	private static Logger logger = Logger
			.getLogger("oracle.spatial.ws.connectionpool.ConnectionPoolImpl");

	private final String m_jndiName; // DataSource jndiName

	/**
	 * Construct a new connection pool implementation with a specified data source name.
	 *
	 * @param jndiName      Name of the data source from which to obtain database connections.
	 */
	public ConnectionPoolImpl(String jndiName) {
		this.m_jndiName = jndiName;
		// The data source is looked up once, using the single name passed in.
		this.ds = JDBCAdapter.getDataSource(new String[] { this.m_jndiName })[0];
	}

	@Override
	public void relinquishUserConnection(OracleConnection userConn)
			throws SQLException {

		// A null connection is accepted and ignored.
		if (userConn == null) {
			logger.finest("Connection is null so cant close it");
			return;
		}
		JDBCAdapter.closeOracleConnection(userConn);

	}

	@Override
	public OracleConnection getUserConnection(String[] users,
			String workspaceId) throws SQLException {
		// SQLExceptions from getting or setting up the connection are logged and then rethrown to
		// the caller; a connection that could not be set up is handed back first.
		OracleConnection connOra = null;
		try {
			Connection con = getConnection();
			connOra = JDBCAdapter.getOracleConnection(con);

			setUsersForConnection(connOra, users, workspaceId);
			return connOra;
		} catch (SQLException e) {
			logger.error(e);
			relinquishUserConnection(connOra);
			throw e;
		}

	}

	/**
	 * Retries a failed ds.getConnection with a 100 ms sleep before each retry. The 21st
	 * consecutive failure rethrows that last SQLException, so a caller waits about two seconds
	 * before giving up. An interrupt during a wait rethrows it at once.
	 */
	private Connection getConnection() throws SQLException {
		Connection con = null;
		int i = 0;
		while (con == null) {
			try {
				// Only one thread of this pool requests a connection from the data source at a
				// time.
				connectionLock.lock();
				try {
					con = ds.getConnection();
				} finally {
					connectionLock.unlock();
				}
			} catch (SQLException e) {
				logger.error("Connection not available from datasource "
						+ m_jndiName + " ... with exception: "
						+ e.getMessage());
				logger.error(e);

				
                //No connection available: wait a moment and try again
                logger.warn("Waiting for available connection from datasource "
                        + m_jndiName + " ...");
                try {
                    Thread.sleep(100);
                } catch (InterruptedException e1) {
                    // interrupted: no more retries, and the caller sees the interrupt
                    Thread.currentThread().interrupt();
                    throw e;
                }

                i++;
                // i counts failures; i reaches 21 on the 21st one.
                if (i > 20) {
                    logger
                            .error("Connection cannot be established from datasource "
                                    + m_jndiName + ": " + e.getMessage());
                    logger.error(e);
                    throw e;
                }
                logger.warn("Trying again for connection from datasource "
								+ m_jndiName + "...");
			}
		}
		return con;
	}

	/**
	 * Sets the connection to the user(s) and workspace of a request, as the pool's kind of user
	 * management says.
	 */
	protected abstract void setUsersForConnection(OracleConnection conn,
			String[] users, String workspaceId) throws SQLException;

	/**
	 * LIVE is the workspace a connection is returned to.
	 */
	public void resetWorkspaceId(OracleConnection conn) throws SQLException {
		// reset workspace to LIVE
		setWorkspaceId(conn, "LIVE");

	}

	public void setWorkspaceId(OracleConnection conn, String workspaceId)
			throws SQLException {
		// A null workspaceId leaves the session in its current workspace.
		if (workspaceId == null)
			return;

		PreparedStatement st = null;
		try {
			st = conn.prepareStatement("call DBMS_WM.GotoWorkspace(?)");
			st.setString(1, workspaceId);

			st.execute();
		} finally {
			Util.close(st);
		}

		logger.debug("Setting workspace " + workspaceId + ".");

	}

	/**
	 * Returns null if the query fails or returns no row. Errors are logged, not thrown.
	 */
	protected  String getConnectionSessionId(OracleConnection con) {
		String connSessionId = null;
		Statement st = null;
		ResultSet rs = null;
		try {
			st = con.createStatement();
			rs=st.executeQuery("select dbms_session.unique_session_id from dual");
			if(rs.next()){
				connSessionId=rs.getString(1);
			} 
			
		} catch (SQLException e) {
			logger.error(e);
		} finally{
			Util.close(rs,st);
		}
		return connSessionId;

	}
}
