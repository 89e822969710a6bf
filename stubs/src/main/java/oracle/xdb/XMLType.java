// A stand-in for the vendor's XML database type, written for this project: a value that carries XML text.
package oracle.xdb;

import java.sql.Connection;

/**
 * XML text to bind as a statement parameter; the stand-in driver binds it as its text.
 */
public class XMLType {
  private final String xml;

  public XMLType(Connection conn, String xml) {
    this.xml = xml;
  }

  public String getStringVal() {
    return xml;
  }
}
