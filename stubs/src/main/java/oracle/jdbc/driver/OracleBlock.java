// A stand-in for the database vendor's JDBC driver, written for this project: it hands on to H2.
package oracle.jdbc.driver;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.sql.CallableStatement;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.HashMap;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * An anonymous PL/SQL block given to prepareCall, run on execute() statement by statement through
 * the wrapped connection: declared variables, DML with ? binds, SELECT ... INTO variables and
 * `? := variable` OUT binds. The binds are numbered in the order the ? appear in the block.
 */
class OracleBlock implements InvocationHandler {
  private static final Pattern BLOCK = Pattern.compile("(?is)\\s*(?:declare(.*?))?\\bbegin\\b(.*)\\bend\\s*;?\\s*");
  private static final Pattern STATEMENT = Pattern.compile("(?:'[^']*'|[^;'])+");
  private static final Pattern MARK = Pattern.compile("'[^']*'|\\?");
  private static final Pattern INTO = Pattern.compile("(?is)\\s*(select\\s.*?)\\binto\\s+(.*?)\\s+(from\\s.*)");
  private static final Pattern OUT = Pattern.compile("(?s)\\s*\\?\\s*:=\\s*(\\w+)\\s*");

  private final Connection conn;
  private final String block;
  /** The IN values set and, after execute(), the OUT values, by bind number. */
  private final Map<Integer, Object> binds = new HashMap<>();

  private OracleBlock(Connection conn, String block) {
    this.conn = conn;
    this.block = block;
  }

  static CallableStatement call(Connection conn, String block) {
    return (CallableStatement)Proxy.newProxyInstance(OracleBlock.class.getClassLoader(),
        new Class<?>[] {CallableStatement.class}, new OracleBlock(conn, block));
  }

  public Object invoke(Object proxy, Method m, Object[] args) throws Throwable {
    String name = m.getName();
    if (name.equals("execute"))
      return run();
    // Only these setters and getters, registerOutParameter and close are handled, and OUT types
    // are ignored; any other CallableStatement method throws, where the vendor's driver supports
    // the whole interface.
    if (name.matches("set(Object|Int|String|Timestamp)"))
      binds.put((Integer)args[0], args[1]);
    else if (name.matches("get(Object|Timestamp)"))
      return binds.get(args[0]);
    else if (!name.matches("registerOutParameter|close"))
      throw new SQLException("Not supported by the stand-in block: " + name);
    return null;
  }

  private boolean run() throws SQLException {
    Matcher b = BLOCK.matcher(block);
    if (!b.matches())
      throw new SQLException("Not an anonymous block: " + block);
    Map<String, Object> vars = new HashMap<>();
    Matcher d = STATEMENT.matcher(b.group(1) == null ? "" : b.group(1));
    while (d.find())
      if (!d.group().isBlank())
        vars.put(d.group().trim().split("\\s+")[0].toLowerCase(), null);
    int next = 1;
    Matcher s = STATEMENT.matcher(b.group(2));
    while (s.find()) {
      String sql = s.group();
      Matcher out = OUT.matcher(sql);
      if (out.matches()) {
        String var = out.group(1).toLowerCase();
        if (!vars.containsKey(var))
          throw new SQLException("Undeclared variable: " + var);
        binds.put(next++, vars.get(var));
        continue;
      }
      if (sql.isBlank())
        continue;
      Matcher into = INTO.matcher(sql);
      boolean select = into.matches();
      PreparedStatement ps = conn.prepareStatement(select ? into.group(1) + into.group(3) : sql);
      try {
        Matcher q = MARK.matcher(sql);
        int n = 0;
        while (q.find())
          if (q.group().equals("?"))
            ps.setObject(++n, binds.get(next++));
        if (!select) {
          ps.execute();
          continue;
        }
        ResultSet rs = ps.executeQuery();
        // Extra rows are ignored and the first is taken, whereas PL/SQL SELECT INTO raises
        // TOO_MANY_ROWS.
        if (!rs.next())
          throw new SQLException("No data found: " + sql);
        String[] names = into.group(2).split("\\s*,\\s*");
        for (int i = 0; i < names.length; i++)
          vars.put(names[i].toLowerCase(), rs.getObject(i + 1));
      } finally {
        ps.close();
      }
    }
    return false;
  }
}
