/*
 * Serves KML to a client that polls with a bounding box, reading spatial rows from the table and
 * column named in the request. Each GET validates the names, records the caller's box and address
 * in the shared static beans, then takes a pooled connection that the outer finally closes on
 * every path after it is obtained. LOD=-1 answers with a network link that points back at this
 * servlet, with the layer extent as its box and LOD=0. Any other LOD counts the rows whose
 * geometry meets the box; below the GEOMETRYCOUNT limit it renders those rows, otherwise it
 * renders the box outline.
 */
package oracle.spatial.ws.servlet;

import java.io.IOException;
import java.io.PrintWriter;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Date;

import javax.servlet.ServletConfig;
import javax.servlet.ServletException;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.sql.DataSource;

import oracle.spatial.geometry.JGeometry;
import oracle.spatial.util.ExtendedKML2;
import oracle.spatial.util.JDBCAdapter;
import oracle.spatial.util.Logger;
import oracle.spatial.util.Util;

public class KMLServlet extends HttpServlet
{
  /**
   * Set only in init with a placeholder message, sender and time; the request handling shown never
   * changes it.
   */
  private static LastMessageBean lastMessage = new LastMessageBean();

  /**
   * Holds the most recent caller's box, remote address and time; being static, the last request
   * across all instances wins.
   */
  private static LastLocationBean lastLocation = new LastLocationBean();

  private static Logger logger =
    Logger.getLogger("oracle.spatial.ws.servlet.KMLServlet");


  /**
   * Seeds both beans so they hold readable values before any request arrives, then looks up the
   * data source once; the first element of the returned array belongs to the single name passed.
   */
  public void init(ServletConfig config) throws ServletException
  {
    super.init(config);
    lastMessage.setMessage("No message Yet");
    lastMessage.setName("System");
    lastMessage.setUpdated(new Date());

    lastLocation.setCoords("No contact with a client yet");
    lastLocation.setIpAddress("");
    lastLocation.setUpdated(new Date());
    
    ds = JDBCAdapter.getDataSource(new String[]{"jdbc/KML_CONN_NAME"})[0];
  }

  protected void doGet(HttpServletRequest request, 
                       HttpServletResponse response) 
    throws ServletException, IOException
  {
    Connection con = null;

    long currentTime = System.currentTimeMillis();
    // Logs only when more than a second has passed since the previous request, e.g. requests at
    // 1000 ms and 2500 ms log, at 1000 and 1800 do not; the timestamp is stored either way.
    if ((currentTime - KMLServlet.lastRequestTime) > 1000L) { //more than 1000 milsec
      logger.info("Request interval");
    }
    KMLServlet.lastRequestTime = currentTime;
    
    // Request values sit in one-element arrays because ExtendedKML2.to_KML takes them in that
    // form; this flag turns true only when the row count in the box is below GEOMETRYCOUNT, which
    // picks the row-rendering path later.
    boolean[] bSDOFilter = new boolean[1];
    bSDOFilter[0] = false;
    
    String retKMLStr;
    String[] tableName = new String[1];
    String[] columnName = new String[1];
    // Parse needed variables out of the query string
    String boundingBoxCoordinates = request.getParameter("BBOX");
    String[] geometryCountStr = new String[1];
    geometryCountStr[0] = request.getParameter("GEOMETRYCOUNT");
    String[] label = new String[1];
    String[] geometryLod = new String[1];
    geometryLod[0] = request.getParameter("LOD");
    String[] serverName = new String[1];
    serverName[0] = request.getServerName();
    int[] serverPort = new int[1];
    serverPort[0] = request.getServerPort();
    
    try
    {
      // The names are written into SQL text below, so they pass Util.checkSQLName first with 128
      // as the limit; a rejected name throws SQLException and the request ends with no response
      // body.
      tableName[0] = Util.checkSQLName(request.getParameter("TABLENAME"), 
                                             128);
      columnName[0] = Util.checkSQLName(request.getParameter("COLUMNNAME"), 
                                              128);
      // LABEL has no practical length limit and may come back null, which becomes an empty string.
      label[0] = Util.checkSQLName(request.getParameter("LABEL"), 
                                         Integer.MAX_VALUE);
      if (label[0] == null)
        label[0] = "";

    }
    catch (SQLException se)
    {
      logger.debug("SQLException: " + se.getMessage());
      se.printStackTrace();
      return;
    }
    
    logger.debug("Bounding Box coordinates: " + boundingBoxCoordinates);

    // Without a box there is nothing to query, so the request ends before a connection is taken
    // and nothing is written.
    if (boundingBoxCoordinates == null)
      return;
   
    logger.debug("TableName: " + tableName[0]);
    logger.debug("ColumnName: " + columnName[0]);
    
    // Get information about the IP and current cordinates of who called the service
    String ipAddress = request.getRemoteAddr();
    // The lock is this servlet instance, so the three setters are applied together relative to
    // other requests on the same instance.
    synchronized(this) {   // Update the info
      lastLocation.setCoords(boundingBoxCoordinates);
      lastLocation.setIpAddress(ipAddress);
      lastLocation.setUpdated(new Date());
    }

    try {
      // Without a connection the request fails: nothing can be queried.
      con = ds.getConnection();
    } catch (SQLException sqlEx)
    {
       logger.error("Coulnd't get a connection");
       throw new ServletException(sqlEx);
    }
 
    try
    {
	    // Set the content type of the response
	    response.setContentType("application/keyhole");

	    //
	    // Create a stream to send text to the client's browser
	    //
	    PrintWriter out = response.getWriter();
	
	    // Extent of the bounding box, used for the level of detail log
	    String[] coordinates = boundingBoxCoordinates.split(",");
	    // The box is read as minx,miny,maxx,maxy; width and height feed only the timing log, e.g.
	    // BBOX=-10,40,-9.5,40.25 gives xdiff 0.5 and ydiff 0.25.
	    float xdiff, ydiff;
	   


	    try{
	    xdiff = (Float.parseFloat(coordinates[2]) - 
	    		  Float.parseFloat(coordinates[0])); 
	    ydiff = (Float.parseFloat(coordinates[3])- 
	    		 Float.parseFloat(coordinates[1]));
	    
	    }catch(NumberFormatException  nfe)
	    {
	    	logger.debug("NumberFormatException: " + nfe.getMessage());
	    	nfe.printStackTrace();
	    	// A non-numeric corner ends the request without output; the outer finally still closes
	    	// the connection.
	    	return;
	    }
	    retKMLStr = null;   //initiallzie KML string for each call
	    PreparedStatement ps = null;
	    ResultSet rs = null;
	    ArrayList arrayListOfJGeoms = new ArrayList(); //for all those geoms retrived from BBOX
      JGeometry tempJGeom;
      
      
      // numgeoms is the client's row limit and lodNum picks the branch: -1 asks for the layer
      // extent, any other value for the box contents.
      int numgeoms = 0, lodNum = 0; 



      try
  	   {
  	      // A missing or non-numeric GEOMETRYCOUNT leaves numgeoms at 0.
  	      if (geometryCountStr[0] != null)
  	        numgeoms = Integer.parseInt(geometryCountStr[0].trim());
  	      
  	   } catch(NumberFormatException  nfe)
  	  {
  	  	logger.debug("NumberFormatException: " + nfe.getMessage());
  	  	nfe.printStackTrace();
  	  }
  	   
  	
      
  	   
  	   try
  	   {
  	      // A missing or non-numeric LOD leaves lodNum at 0, so the request takes the geometry
  	      // branch, not the extent branch.
  	      if (geometryLod[0] != null)
  	        lodNum = Integer.parseInt(geometryLod[0].trim());
    	      
    	   } catch(NumberFormatException  nfe)
    	  {
    	  	logger.debug("NumberFormatException: " + nfe.getMessage());
    	  	nfe.printStackTrace();
    	  }
  	     
  	   
  	  if (lodNum == -1)
  	   {
  		 JGeometry largest_mbr = null;
  	     // SDO_TUNE.EXTENT_OF returns the bounding rectangle of all geometries in the column; the
  	     // loop below keeps the last row's value.
  	     String sqlFetchExtent = "select SDO_TUNE.EXTENT_OF('"+ tableName[0]
  	        		 			  + "','" + columnName[0] + "') from dual" ;
  	     
  	     logger.debug("Running sql statement to get layer extent of lowest LOD table: " + sqlFetchExtent);
     	   
  	     try
  	     {
            ps = con.prepareStatement(sqlFetchExtent);
            logger.debug("Check1");
            rs = ps.executeQuery();
            logger.debug("Check2");
            while (rs.next())
            {
             largest_mbr = JDBCAdapter.getJGeometry(rs.getObject(1));	
            }
            logger.debug("Check4");
 	    	} 
  	    catch(Exception e)
  	    {
  	       logger.debug("Exception: " + e.getMessage());
  	       e.printStackTrace();	
  	    }finally
  	    {
  	       // Frees the statement and result set before the response is built; the connection stays
  	       // open for the outer finally.
  	       oracle.spatial.ws.Util.close(rs, ps);
  	    }
  	     
  	     //now passing to client with the largest extent of the lowest LOD table
  	     lodNum++;
  	     // After the increment lodNum is 0, so the link below makes the next request take the
  	     // geometry branch.
  	     logger.debug("lodNum: Should be 0 here-> " + lodNum); 
  		   StringBuffer sb_init = new StringBuffer();
           // The link calls this servlet back with the first four extent ordinates as BBOX, the
           // same table, column and GEOMETRYCOUNT, an empty LABEL and LOD=0; '&amp;' is the
           // escaped ampersand XML needs inside href.
           sb_init.append("<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n" + 
                   "<kml xmlns=\"http://earth.google.com/kml/2.0\">\n" + 
                   "<Folder>\n" + 
                   "<description>Examples of bi directional flow of information</description>\n" + 
                   "<name>Network Links</name>\n" + 
                   "<visibility>1</visibility>\n" + 
                   "<open>1</open>\n" + 
                   "<NetworkLink>\n" + 
                   "<description>Lets send coordinates once in a while</description>\n" + 
                   "<name>Message Pushing</name>\n" + 
                   "<visibility>1</visibility>\n" + 
                   "<open>1</open>\n" + 
                   "<refreshVisibility>1</refreshVisibility>\n" + 
                   "<flyToView>0</flyToView>\n" + 
                   "<Url>\n" + 
                   "<href>" + "http://" + serverName[0] + ":"  + serverPort[0] + "/"
                   + "SpatialWS-SpatialWS-context-root" + "/"
                   + "kmlservlet" + 
                   "?" + "BBOX" + "=" + largest_mbr.getOrdinatesArray()[0] + "," + largest_mbr.getOrdinatesArray()[1] + "," + largest_mbr.getOrdinatesArray()[2] + "," + largest_mbr.getOrdinatesArray()[3] +
                   "&amp;" + "TABLENAME" + "=" + tableName[0] + "&amp;" + 
                   "COLUMNNAME" + "=" + columnName[0] + "&amp;" + 
                   "GEOMETRYCOUNT" + "=" + numgeoms + "&amp;" +  
                   "LABEL" + "=" +  "&amp;" +
                   "LOD" + "=" + lodNum + "</href>\n" + 
                   "<refreshInterval>2</refreshInterval>\n" + 
                   "<viewRefreshMode>onStop</viewRefreshMode>\n" + 
                   "<viewRefreshTime>1</viewRefreshTime>\n" + 
                   "</Url>\n" + 
                   "</NetworkLink>\n" + 
                   "</Folder>\n" + 
                   "</kml>\n");
           retKMLStr = sb_init.toString();
    	   
           

	      ////////////////////////
	      //computing for log
	          
	                    
	          DecimalFormat df = new DecimalFormat("0.00000E0");
	          String log;
	          // One fixed-width timing line: current time, box width and height in 0.00000E0
	          // notation (0.5 prints as 5.00000E-1), the label and the raw LOD parameter.
	          log = String.format("%1$-8s %2$-15s | %3$-10s %4$-10s  %5$-10s | %6$-7s %7$-40s | %8$-8s %9$-3s\n",
	        		               "Timing: ", System.currentTimeMillis(),
	                               "LOD level: ", df.format(xdiff), df.format(ydiff),
	                               "LABEL: ", label[0],  
	                               "LOD#: ", geometryLod[0]);   
	          logger.info(log);     	   
	      ////////////////////////

  	      out.println(retKMLStr);
  	      // Returning here keeps the println at the end from printing this string a second time;
  	      // the outer finally still closes the connection.
  	      return;

  	    
    } //if (lodNum  == -1)
	    else { //not low lod
  	  // The box as a closed 3D polygon: gtype 3003, SRID 8307, one exterior ring (elem info
  	  // 1,1003,1) of five vertices with z=0, (minx,miny),(maxx,miny),(maxx,maxy),(minx,maxy), then
  	  // the first again.
  	  JGeometry jgeom = new JGeometry(3003,
                                    8307,
                                    new int[] { 1, 1003, 1 },
                                    new double[] { Float.parseFloat(coordinates[0]),
                                                   Float.parseFloat(coordinates[1]),
                                                   0,
                                                   Float.parseFloat(coordinates[2]),
                                                   Float.parseFloat(coordinates[1]),
                                                   0,
                                                   Float.parseFloat(coordinates[2]),
                                                   Float.parseFloat(coordinates[3]), 
                                                   0,
                                                   Float.parseFloat(coordinates[0]),
                                                   Float.parseFloat(coordinates[3]),
                                                   0,
                                                   Float.parseFloat(coordinates[0]),
                                                   Float.parseFloat(coordinates[1]),
                                                   0
                                    });

                                    

	    // getType gives the shape type without the dimension, so adding 3000 restores the 3D
	    // gtype, 3003 for this polygon; the loops join elem info and ordinates with commas as SQL
	    // literals, giving 1,1003,1 and 15 numbers.
	    String gtypeStr = String.valueOf(
	    		3000 + jgeom.getType());
	    String sridStr = String.valueOf(jgeom.getSRID());
	    String elemStr = "";
	    for (int i = 0; i < jgeom.getElemInfo().length; i++) {
	           elemStr = elemStr.concat(String.valueOf(jgeom.getElemInfo()[i]));
	           if (i != jgeom.getElemInfo().length-1)
	        	   elemStr = elemStr.concat(",");
	    }
	    String ordStr = "";
	    for (int i = 0; i < jgeom.getOrdinatesArray().length; i++) {
	           ordStr = ordStr.concat(String.valueOf(jgeom.getOrdinatesArray()[i]));
	           if (i != jgeom.getOrdinatesArray().length-1)
	        	   ordStr = ordStr.concat(",");
	    }

	    // Stays -1 if the count query fails, which is below any non-negative GEOMETRYCOUNT and so
	    // sends the request to the row-fetch path.
	    int numgeoms_filter = -1;
	         
	    logger.debug("Starting computing SDO_FILTER...\n");
	       
        Statement stmt = null;
        try
        {
             stmt = con.createStatement();  
             // sdo_filter is the index-based primary filter, so the count covers rows whose
             // geometry bounds interact with the box.
             String sqlStr = "select count(*) from " + tableName[0] 
                           + " where sdo_filter( " + columnName[0] + " , " 
                           + " sdo_geometry( " + gtypeStr 
                           + " , " + sridStr + " , null , "
                           + "sdo_elem_info_array( " + elemStr + "),"
                           + "sdo_ordinate_array( " + ordStr + "))) "
                           + " ='TRUE' ";
             logger.debug("Running sql statement to determine numgeoms within BBOX: " + sqlStr); 
             rs = stmt.executeQuery(sqlStr);
             rs.next();
             numgeoms_filter = rs.getInt(1);
	    }
        catch(Exception e)
        {
             logger.debug("Exception: " + e.getMessage());
             e.printStackTrace();	
	    } finally
	    {
	       oracle.spatial.ws.Util.close(rs, stmt);
	    }
	         
	    logger.debug("Number of interacting geoms: " + numgeoms_filter);
	          
	    // GEOMETRYCOUNT=100 with 40 rows in the box fetches and renders the 40 rows; with 250 rows
	    // only the outline is drawn. With GEOMETRYCOUNT missing (0), a successful count is never
	    // below it, so the outline is drawn.
	    if (numgeoms_filter < numgeoms) {
	         bSDOFilter[0] = true;
						   

	               // Same filter as the count, returning rows in b_id order; only the geometry
	               // column is read from each row.
	               String sqlStatementFetchGeom = "select b_id, "+ columnName[0] + " from " + tableName[0]
	                                 + " where sdo_filter( " + columnName[0] + " , " 
	                                 + " sdo_geometry( " + gtypeStr 
	                                 + " , " + sridStr + " , null , "
	                                 + "sdo_elem_info_array( " + elemStr + "),"
	                                 + "sdo_ordinate_array( " + ordStr + "))) "
	                                 + " ='TRUE' " + "order by b_id"; 
	               logger.debug("Running sql statement when numgeoms is less than geometryCount: " + sqlStatementFetchGeom); 
						             
	               try
	               {	
	                  ps = con.prepareStatement(sqlStatementFetchGeom); 

	                  rs = ps.executeQuery();
	                  while (rs.next())
	                  {
	                    // A failure partway through leaves the geometries read so far in the list,
	                    // and those are still rendered.
	                    tempJGeom = JDBCAdapter.getJGeometry(rs.getObject(2));
	                    arrayListOfJGeoms.add(tempJGeom);		 
	                  }						           	
			      } 
	               catch(Exception e)
			      {
			                 logger.debug("Exception: " + e.getMessage());
	                 e.printStackTrace();	
			      }finally
			      {
			         oracle.spatial.ws.Util.close(rs, ps);
			      }
			        
	   } //if (numgeoms_filter < numgeoms)
	         
         logger.debug("Finished computing SDO_FILTER...\n");
	         
	       
	        
	         try {
	            if (bSDOFilter[0] == true) {
	            	 // An empty fetch still produces a well-formed KML document, with an empty
	            	 // Folder.
	            	 if (arrayListOfJGeoms.size() > 0) {
						  retKMLStr = ExtendedKML2.to_KML(arrayListOfJGeoms,
				                  						  tableName,
				    			                      columnName,
				    			                      numgeoms,
				    			                      label,
				    			                      geometryLod,
				    			                      bSDOFilter,
				    			                      serverName,
				    			                      serverPort);
	            	 }
	            	 else
	            	 {
	            		 retKMLStr = "<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n" +
	            		             "<kml xmlns=\"http://earth.google.com/kml/2.1\">\n" + 
	            		             "<Document>\n" + 
	            		             "<name>\n" + 
	            		             "RBNL_v3</name>\n" + 
	            		             "<Folder>\n" + 
	            	                 "</Folder>\n" + 
	            		             "</Document>\n" + 
	            		             "</kml>";
	            	 }
	            } else {
	               // Copies the rectangle's 15 ordinates into a 3D line string (gtype 3002, elem
	               // info 1,2,1), so to_KML receives the box as an outline rather than a polygon.
	               double[] ordinatesOrigin = new double[jgeom.getOrdinatesArray().length];
	               int intSRID = jgeom.getSRID();
	
	               for (int i = 0; i < jgeom.getOrdinatesArray().length ; i++) {
	            	   ordinatesOrigin[i] = jgeom.getOrdinatesArray()[i];
	               }
	               retKMLStr = ExtendedKML2.to_KML(new JGeometry(3002,
							                                      intSRID,
							                                      new int[] { 1, 2, 1 },
							                                      ordinatesOrigin),
                      									tableName,
                      									columnName,
                      									numgeoms,
                      									label,
	            		                              geometryLod,
				    			                      bSDOFilter,
				    			                      serverName,
				    			                      serverPort);
	            }
	         } catch(Exception e)
	            {
	               logger.debug("Exception: " + e.getMessage());
	               e.printStackTrace();	
	               // Any rendering failure becomes a ServletException; the outer finally still
	               // closes the connection.
	               throw new ServletException(e);
	            }

	      ////////////////////////
	      //computing for log
	          
	      DecimalFormat df = new DecimalFormat("0.00000E0");
	      String log;
	      log = String.format("%1$-8s %2$-15s | %3$-10s %4$-10s  %5$-10s | %6$-7s %7$-40s | %8$-8s %9$-3s\n", 
	        		               "Timing: ", System.currentTimeMillis(),
	                               "LOD level: ", df.format(xdiff), df.format(ydiff),
	                               "LABEL: ", label[0],  
	                               "LOD#: ", geometryLod[0]);  
	              
	          
	    		   
	      logger.info(log);     	   
	   	      
	  } //else, not low lod
	  
	    // Reached only by the geometry branch, since the extent branch has already returned.
	    out.println(retKMLStr);
	    
	     
	    
    } finally {
	      // Close failures are logged, not thrown, so they cannot replace an exception already
	      // leaving the try block.
	      try {
	        if (con != null)
	          con.close();
	      } catch (SQLException sqlEx)
	      {
	         logger.warn("Exception closing connection: " + sqlEx.getMessage());
	         logger.warn(sqlEx);
	      }
    }
  }

  /**
   * POST parameters come through the same getParameter calls, so both methods behave alike.
   */
  protected void doPost(HttpServletRequest request, 
                        HttpServletResponse response) 
    throws ServletException, IOException
  {
    doGet(request, response);
  }

  // Drops every third ordinate (Z) and rescales the element offsets accordingly.
  private static JGeometry convert3Dto2D(JGeometry jgeom3D) throws Exception {

    int[] newElemInfo = new int[jgeom3D.getElemInfo().length];
    // Nine 3D ordinates (three vertices) give six; each offset at every third elem-info position
    // maps as ((o-1)/3)*2+1, e.g. 10, the fourth 3D vertex, becomes 7, its 2D start. The result's
    // SRID is 0.
    double[] newOrdinates = new double[((jgeom3D.getOrdinatesArray().length / 3) * 2)]; //3D->2D
        
    for (int i = 0; i <  jgeom3D.getElemInfo().length; i ++) {
        if (i%3 == 0) {
                 newElemInfo[i] = (((jgeom3D.getElemInfo()[i]-1)/3) * 2) + 1;
        }
        else 
           newElemInfo[i] = jgeom3D.getElemInfo()[i];
    }
        
    int counterOrdinates = 0;       
    for (int i = 0; i <  jgeom3D.getOrdinatesArray().length; i++) {
        // (i+1)%3 is 0 at indices 2, 5, 8 and so on, the z values, which are skipped.
        if ((i+1) % 3 != 0) {
                newOrdinates[counterOrdinates] = jgeom3D.getOrdinatesArray()[i]; 
                counterOrdinates ++;
        }
    }
    JGeometry childJgeom = new JGeometry(jgeom3D.getType(),
                                         0,
                                         newElemInfo,
                                         newOrdinates);
        
    return childJgeom;       
  }
    
    /**
     * Looked up once in init; each GET takes its own connection from it and closes it.
     */
    private DataSource ds;
    /**
     * Static and updated without a lock; it only drives the interval log line.
     */
    private static long lastRequestTime = 0l;

  /**
   * Reports that this servlet does not offer the XML interface.
   */
  public boolean isXMLInterface()
  { 
    return false;
}
    

}
