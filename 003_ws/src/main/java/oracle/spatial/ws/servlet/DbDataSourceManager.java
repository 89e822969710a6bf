/*
 * Keeps one scene manager per data source name and opens Oracle connections by data source name.
 */
package oracle.spatial.ws.servlet;

import java.util.HashMap;

import oracle.jdbc.OracleConnection;
import oracle.spatial.sdovis3d.db.DbSceneManager;
import oracle.spatial.util.JDBCAdapter;

public class DbDataSourceManager
{
	
	// Keeps a single DbSceneManager object per data source.
	private static HashMap<String, DbSceneManager> m_sceneManagers = 
		new HashMap<String, DbSceneManager>();
	/**
	 * Synchronized so that concurrent first calls for one name still share a single instance; each
	 * instance is created on first use and kept for the life of the class.
	 */
	public synchronized static DbSceneManager getSceneManager(String dataSourceName)
	{
		if (m_sceneManagers.containsKey(dataSourceName))
		{
			return m_sceneManagers.get(dataSourceName);
		}
		else
		{
			DbSceneManager sceneManager = new DbSceneManager();
			m_sceneManagers.put(dataSourceName, sceneManager);
			return sceneManager;
		}
	}
	
	/**
	 * Looks up the data source as "jdbc/" plus the name, so "foo" resolves "jdbc/foo". Any failure
	 * is printed and null is returned, so callers must check for null.
	 */
	public static OracleConnection getConnection(String dataSourceName)
	{
		OracleConnection conn = null;
        
        try
        {
    			conn = JDBCAdapter.getOracleConnection(JDBCAdapter.getDataSource( new String[]
    			                                { "jdbc/" + dataSourceName })[0].getConnection());
        }
        catch (Exception e)
        {
        	e.printStackTrace();
        }
		return conn;
	}
}
