/*
 * Checks that the texture servlet answers a theme and texture id of the Vis3dDS data source with
 * status 200, type image/jpeg and exactly the bytes stored in MDSYS.SDO_3DTEXTURES. texture()
 * asserts the status and type on every call, so a missing texture or theme must also answer 200
 * with image/jpeg, only with an empty body.
 */
package oracle.spatial.ws.servlet;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;

import java.io.ByteArrayInputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.sql.Connection;
import java.sql.ResultSet;

import javax.imageio.ImageIO;

import oracle.spatial.util.JDBCAdapter;
import oracle.spatial.ws.WebApp;

import org.junit.jupiter.api.Test;

/** TextureServlet streams the demo theme's stored JPEG textures. */
public class TextureServletTest {
  static byte[] texture(String theme, String id) throws Exception {
    HttpURLConnection c = (HttpURLConnection)new URL(WebApp.url(
        "/textureservlet?DATASOURCE=Vis3dDS&THEMENAME=" + theme + "&TEXTUREID=" + id)).openConnection();
    assertEquals(200, c.getResponseCode());
    assertEquals("image/jpeg", c.getContentType());
    return c.getInputStream().readAllBytes();
  }

  @Test
  public void texturesAreTheStoredJpegs() throws Exception {
    WebApp.enter();
    try (Connection con = JDBCAdapter.getDataSource(new String[] { "jdbc/Vis3dDS" })[0].getConnection();
         ResultSet rs = con.createStatement().executeQuery(
             "SELECT TEXTURE_ID, TEXTURE FROM MDSYS.SDO_3DTEXTURES ORDER BY TEXTURE_ID")) {
      // rs.next() is not checked: the stored rows, ordered by TEXTURE_ID, must be ids 1 and 2 in
      // the same order as this loop.
      for (String id : new String[] { "1", "2" }) {
        rs.next();
        byte[] jpeg = texture("DEMO_CITY", id);
        assertArrayEquals(rs.getBytes(2), jpeg);
        assertEquals(2, ImageIO.read(new ByteArrayInputStream(jpeg)).getWidth());
      }
    }
    assertEquals(0, texture("DEMO_CITY", "99").length);
    assertEquals(0, texture("NO_THEME", "1").length);
  }
}
