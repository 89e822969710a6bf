package oracle.spatial.sdovis3d.db;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.HashMap;

import oracle.spatial.ws.Util;

/**
 * What has been read of one data source's 3D themes: the id of each theme by its name, read from
 * MDSYS.SDO_3DTHEMES the first time the theme is asked for.
 */
public class DbSceneManager
{
  private final HashMap themeIds = new HashMap();

  /** The id of the named theme; null when the table has no such theme. */
  public synchronized Long getThemeId(Connection con, String themeName) throws SQLException
  {
    Long id = (Long)themeIds.get(themeName);
    if (id == null)
    {
      PreparedStatement ps = null;
      ResultSet rs = null;
      try
      {
        ps = con.prepareStatement("SELECT THEME_ID FROM MDSYS.SDO_3DTHEMES WHERE NAME = :1");
        ps.setString(1, themeName);
        rs = ps.executeQuery();
        if (rs.next())
          themeIds.put(themeName, id = rs.getLong(1));
      }
      finally
      {
        Util.close(rs, ps);
      }
    }
    return id;
  }
}
