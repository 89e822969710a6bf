package oracle.spatial.ws.servlet;

import java.util.Date;

/**
 * The last message KMLServlet keeps: its text, who sent it and when.
 */
public class LastMessageBean
{
  private String message;
  private String name;
  private Date updated;

  public void setMessage(String message)
  {
    this.message = message;
  }

  public void setName(String name)
  {
    this.name = name;
  }

  public void setUpdated(Date updated)
  {
    this.updated = updated;
  }
}
