package oracle.spatial.ws.stream3d;

import java.io.IOException;
import java.io.OutputStream;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;

import oracle.spatial.sdovis3d.db.DbSceneManager;
import oracle.spatial.ws.Util;

/**
 * Streams the stored data of the 3D themes.
 */
public class DoGetBase2
{
  /**
   * Writes the texture of the theme and texture id, the image bytes as stored (JPEG), to out;
   * nothing when the theme has no such texture.
   */
  public static void doGetBase(Connection con, DbSceneManager sceneManager, String[] themeName,
                               String[] textureId, OutputStream out) throws IOException
  {
    PreparedStatement ps = null;
    ResultSet rs = null;
    try
    {
      Long themeId = sceneManager.getThemeId(con, themeName[0]);
      ps = con.prepareStatement(
          "SELECT TEXTURE FROM MDSYS.SDO_3DTEXTURES WHERE THEME_ID = :1 AND TEXTURE_ID = :2");
      ps.setObject(1, themeId);
      ps.setString(2, textureId[0]);
      rs = ps.executeQuery();
      if (rs.next())
        out.write(rs.getBytes(1));
    }
    catch (SQLException e)
    {
      throw new IOException(e);
    }
    finally
    {
      Util.close(rs, ps);
    }
  }
}
