// A stand-in for the database vendor's JDBC driver, written for this project: it hands on to H2.
package oracle.jdbc;

import java.sql.ResultSet;

/**
 * The result set type the driver's statements hand out.
 */
public interface OracleResultSet extends ResultSet {
}
