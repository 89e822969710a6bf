package oracle.spatial.util;

import java.sql.Connection;
import java.sql.SQLException;
import java.util.regex.Pattern;

/**
 * Helpers for building SQL text from names.
 */
public class Util {
  private static final Pattern SIMPLE_NAME = Pattern.compile("[A-Za-z][A-Za-z0-9_$#]*");
  private static final Pattern NAME = Pattern.compile("(" + SIMPLE_NAME + "(\\." + SIMPLE_NAME + ")?)?");

  /**
   * The name as a quoted SQL identifier. Quoting keeps the case, so the name must be spelled as
   * stored (upper case for objects created with unquoted names).
   * @throws SQLException unless the name is a legal simple SQL name
   */
  public static String enquoteNameSQLName(Connection conn, String name) throws SQLException {
    if (!SIMPLE_NAME.matcher(name).matches()) {
      throw new SQLException("Invalid SQL name: " + name);
    }
    return "\"" + name + "\"";
  }

  /**
   * A table name, simple or schema-qualified (SCHEMA.TABLE), with each part quoted.
   * @throws SQLException unless each part is a legal simple SQL name
   */
  public static String enquoteTableName(Connection conn, String name) throws SQLException {
    int dot = name.indexOf('.');
    if (dot < 0) {
      return enquoteNameSQLName(conn, name);
    }
    return enquoteNameSQLName(conn, name.substring(0, dot)) + "."
        + enquoteNameSQLName(conn, name.substring(dot + 1));
  }

  /**
   * The name as given when it is a simple or schema-qualified SQL name of at most maxLength
   * characters, or empty (the KML servlet's own link sends LABEL empty); null stays null.
   * @throws SQLException for any other name
   */
  public static String checkSQLName(String name, int maxLength) throws SQLException {
    if (name != null && (name.length() > maxLength || !NAME.matcher(name).matches())) {
      throw new SQLException("Invalid SQL name: " + name);
    }
    return name;
  }
}
