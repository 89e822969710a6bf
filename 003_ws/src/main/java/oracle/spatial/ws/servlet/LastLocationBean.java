package oracle.spatial.ws.servlet;

import java.util.Date;

/**
 * The last location KMLServlet was asked for: the box, the client's address and when.
 */
public class LastLocationBean
{
  private String coords;
  private String ipAddress;
  private Date updated;

  public void setCoords(String coords)
  {
    this.coords = coords;
  }

  public void setIpAddress(String ipAddress)
  {
    this.ipAddress = ipAddress;
  }

  public void setUpdated(Date updated)
  {
    this.updated = updated;
  }
}
