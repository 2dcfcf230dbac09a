/*
 * Turns SQL with :name placeholders into a JDBC prepared statement and runs it as a query,
 * returning the rows as a CachedRowSet. Values set by name pile up in a map until execution. There
 * they are bound as strings, one per placeholder in the order the placeholders appear. Each
 * execution borrows one connection from the pool and hands it back in the finally block, whether
 * the query succeeds or fails.
 */
package nl.veltetra.xam.engine;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.sql.rowset.CachedRowSet;
import javax.sql.rowset.RowSetProvider;

import nl.knowledgeplaza.util.Log4jUtil;
import nl.knowledgeplaza.util.pool.JdbcConnectionPool;

import org.apache.log4j.Logger;

/**
 * One operation of a XAM dataset: SQL whose :name placeholders are bound from the parameters.
 */
public class Operation
{
  private static Logger log4j = Log4jUtil.createLogger();
  /**
   * The lookbehind skips a colon that follows another colon or a word character. So in x::text
   * neither colon starts a parameter, and in 12:30 the 30 is not taken as a name.
   */
  private static final Pattern PARAMETER = Pattern.compile("(?<![:\\w]):(\\w+)");

  private JdbcConnectionPool iJdbcConnectionPool = null;
  private String iSql = null;
  private Map<String, String> iParameters = new HashMap<String, String>();

  Operation(JdbcConnectionPool pJdbcConnectionPool, String pSql) {
    iJdbcConnectionPool = pJdbcConnectionPool;
    iSql = pSql;
  }

  public void setParameter(String pName, String pValue) {
    iParameters.put(pName, pValue);
  }

  public ResultSet executeAsResultset() throws OperationException {
    List<String> lValues = new ArrayList<String>();
    StringBuffer lSql = new StringBuffer();
    Matcher lMatcher = PARAMETER.matcher(iSql);
    while (lMatcher.find()) {
      // A name used twice, as in a = :id or b = :id, adds its value twice, once for each '?'. A
      // name that was never set adds null.
      lValues.add(iParameters.get(lMatcher.group(1)));
      // The replacement "?" has no $ or backslash, so appendReplacement needs no quoting.
      lMatcher.appendReplacement(lSql, "?");
    }
    lMatcher.appendTail(lSql);
    if (log4j.isDebugEnabled())
      log4j.debug("Executing " + lSql + " with " + lValues);

    Connection lConn = iJdbcConnectionPool.borrowConnection();
    try (PreparedStatement lStmt = lConn.prepareStatement(lSql.toString())) {
      for (int i = 0; i < lValues.size(); i++)
        lStmt.setString(i + 1, lValues.get(i));
      // the rows are copied, so the statement can be closed and the connection returned
      CachedRowSet lRows = RowSetProvider.newFactory().createCachedRowSet();
      lRows.populate(lStmt.executeQuery());
      return lRows;
    }
    catch (SQLException e) {
      throw new OperationException("Operation failed: " + iSql, e);
    }
    finally {
      // This runs after try-with-resources has closed the statement. The connection therefore goes
      // back to the pool, which rolls it back, with no statement still open on it.
      iJdbcConnectionPool.returnConnection(lConn);
    }
  }
}
