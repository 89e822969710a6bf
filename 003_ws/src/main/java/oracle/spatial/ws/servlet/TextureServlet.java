/*
 * Streams one texture image as JPEG for the theme and texture id named in the request. Each
 * request resolves a scene manager and a connection from DbDataSourceManager by the DATASOURCE
 * parameter, then hands both to DoGetBase2.doGetBase with the response stream. It closes the
 * connection in a finally block before closing the stream, and handles POST the same as GET.
 */
package oracle.spatial.ws.servlet;

import java.io.IOException;
import java.io.OutputStream;
import java.sql.SQLException;

import javax.servlet.ServletConfig;
import javax.servlet.ServletException;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import oracle.jdbc.OracleConnection;
import oracle.spatial.sdovis3d.db.DbSceneManager;
import oracle.spatial.util.JDBCAdapter;
import oracle.spatial.util.Logger;
import oracle.spatial.ws.stream3d.DoGetBase2;

public class TextureServlet extends HttpServlet
{
  private static Logger logger =
    Logger.getLogger("oracle.spatial.ws.servlet.TextureServlet");

  public void init(ServletConfig config) throws ServletException
  {
    super.init(config);
  }

  protected void doGet(HttpServletRequest request, 
                       HttpServletResponse response) 
    throws ServletException, IOException
  {
    long currentTime = System.currentTimeMillis();
    // Same once-a-second interval logging as the KML servlet, with its own static timestamp.
    if ((currentTime - TextureServlet.lastRequestTime) > 1000) { //more than 1000 milsec
        logger.info("Request interval for TextureServlet");
    }
    TextureServlet.lastRequestTime = currentTime;  

    String[] themeNameValue = new String[1];
    String[] textureIdValue = new String[1];
    String[] dataSourceValue = new String[1];
    themeNameValue[0] = request.getParameter("THEMENAME");
    textureIdValue[0] = request.getParameter("TEXTUREID");
    dataSourceValue[0] =
       request.getParameter("DATASOURCE");
    logger.info("Parameters from URL:" + "\n" +  
                "THEMENAME" + ":" + themeNameValue[0] + "\n" +
                "TEXTUREID" + ":" + textureIdValue[0] + "\n" +
                "DATASOURCE" + ":" + dataSourceValue[0]); 

    // The content type is set before the stream is obtained and written, since headers cannot
    // change once output has started.
    response.setContentType("image/jpeg");
    OutputStream out = response.getOutputStream();

    DbSceneManager sceneManager = DbDataSourceManager.getSceneManager(
                                                      dataSourceValue[0]);

    
    //construct database connection
    OracleConnection con = DbDataSourceManager.getConnection(dataSourceValue[0]);
    try {
      DoGetBase2.doGetBase(con,
                          sceneManager,
                          themeNameValue, 
                          textureIdValue,
                          out);
   } finally {  
      try {
      // Closing in finally releases the connection even when doGetBase throws; a close failure is
      // only logged.
      JDBCAdapter.closeOracleConnection(con);
      } catch(SQLException sqle) {
        logger.warn("Error closing db conneciton");
        logger.warn(sqle);
      }
   }
    // Runs only after doGetBase returns normally.
    out.close();
    logger.debug("out is closed.");
    return;	  
  } //doGet

  protected void doPost(HttpServletRequest request, 
                        HttpServletResponse response) 
    throws ServletException, IOException
  {
    doGet(request, response);
  }

  private static long lastRequestTime = 0l;
}
