// A stand-in for the database vendor's JDBC driver, written for this project: it hands on to H2.
package oracle.jdbc.driver;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.Writer;
import java.lang.reflect.InvocationHandler;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.nio.charset.StandardCharsets;
import java.sql.Clob;
import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import oracle.jdbc.OracleConnection;
import oracle.jdbc.OracleResultSet;
import oracle.xdb.XMLType;

/**
 * Wraps what H2 hands out: the connection as an OracleConnection, its statements, their result
 * sets as OracleResultSet and its new CLOBs. SQL is rewritten on its way to H2; XMLType values
 * are bound as their text.
 */
class OracleWrapper implements InvocationHandler {
  private static final Pattern BIND = Pattern.compile("('[^']*'|\"[^\"]*\")|:\\d+");

  private final Object target;
  private String user;
  private OracleConnection conn;
  private final java.util.Properties clientInfo = new java.util.Properties();

  private OracleWrapper(Object target, String user, OracleConnection conn) {
    this.target = target;
    this.user = user;
    this.conn = conn;
  }

  static OracleConnection connection(Connection h2, String user) {
    OracleWrapper w = new OracleWrapper(h2, user, null);
    w.conn = (OracleConnection)Proxy.newProxyInstance(OracleWrapper.class.getClassLoader(),
        new Class<?>[] {OracleConnection.class}, w);
    return w.conn;
  }

  /** The Oracle-only shapes of the given SQL as H2 takes them, one rule a line. */
  static String rewrite(String sql) {
    sql = BIND.matcher(sql).replaceAll(m -> m.group(1) != null ? Matcher.quoteReplacement(m.group(1)) : "?");
    sql = sql.replaceAll("(?i)(\\w+\\.\\w+)\\.getclobval\\(\\)", "$1");
    sql = sql.replaceAll("(?i)DBMS_WM\\.GotoWorkspace\\(", "DBMS_WM_GOTOWORKSPACE(");
    sql = sql.replaceAll("(?i)dbms_session\\.unique_session_id", "CAST(SESSION_ID() AS VARCHAR)");
    sql = sql.replaceAll("(?i)SDO_TUNE\\.EXTENT_OF\\(", "SDO_TUNE_EXTENT_OF(");
    // an outer score(N) over a derived table reads the inner column, which H2 names PUBLIC.SCORE(N)
    sql = sql.replaceAll("(?i)\\)\\s*WHERE\\s+score\\((\\d+)\\)", ") WHERE \"PUBLIC.SCORE($1)\"");
    return sql;
  }

  public Object invoke(Object proxy, Method m, Object[] args) throws Throwable {
    String name = m.getName();
    if (name.equals("openProxySession"))
      return user = ((java.util.Properties)args[1]).getProperty(OracleConnection.PROXY_USER_NAME);
    if (m.getDeclaringClass() == OracleConnection.class)
      return name.equals("getUserName") ? user : OracleFunctions.workspace((Connection)target);
    if (name.equals("setClientInfo") && args.length == 2)
      return clientInfo.setProperty((String)args[0], (String)args[1]);
    if (name.equals("getClientInfo") && args != null)
      return clientInfo.getProperty((String)args[0]);
    if (name.equals("equals"))
      return proxy == args[0];
    if (name.equals("unwrap") && ((Class<?>)args[0]).isInstance(proxy))
      return proxy;
    if (name.equals("setAsciiStream") && target instanceof Clob)
      return asciiStream((Clob)target, (Long)args[0]);
    if (name.equals("setObject") && args[1] instanceof XMLType)
      args[1] = ((XMLType)args[1]).getStringVal();
    if (name.equals("prepareCall") && ((String)args[0]).matches("(?is)\\s*(declare|begin)\\b.*"))
      return OracleBlock.call((Connection)proxy, (String)args[0]);
    if (args != null && args[0] instanceof String && name.matches("prepare.*|execute.*"))
      args[0] = rewrite((String)args[0]);
    Object r;
    try {
      r = m.invoke(target, args);
    } catch (InvocationTargetException e) {
      throw e.getCause();
    }
    if (r instanceof ResultSet)
      return wrap(r, OracleResultSet.class);
    if (r instanceof Statement || name.equals("createClob"))
      return wrap(r, m.getReturnType());
    return r instanceof Connection ? conn : r;
  }

  private Object wrap(Object r, Class<?> type) {
    return Proxy.newProxyInstance(OracleWrapper.class.getClassLoader(), new Class<?>[] {type},
        new OracleWrapper(r, user, conn));
  }

  /** H2 writes a new CLOB by characters only: the bytes go in as UTF-8 text on close. */
  private static ByteArrayOutputStream asciiStream(Clob clob, long pos) {
    return new ByteArrayOutputStream() {
      public void close() throws IOException {
        try (Writer w = clob.setCharacterStream(pos)) {
          w.write(toString(StandardCharsets.UTF_8));
        } catch (SQLException e) {
          throw new IOException(e);
        }
      }
    };
  }
}
