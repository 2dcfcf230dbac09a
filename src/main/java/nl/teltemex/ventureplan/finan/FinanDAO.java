/*
 * Stores reeksen and their values by calling the database functions vp_finans.add_reeks and
 * vp_finans.add_value. Each call borrows a connection from the pool named by the
 * defaultJdbcConnectionName setting. Each call is its own transaction: it commits when the
 * function reports p_result 0, rolls back otherwise, and hands back any borrowed connection.
 * Failure never throws to the caller; both methods return 0 instead, which Finan.save treats as an
 * error.
 */
package nl.teltemex.ventureplan.finan;

import java.sql.Connection;

import nl.knowledgeplaza.util.ConfigurationProperties;
import nl.knowledgeplaza.util.JdbcUtil;
import nl.knowledgeplaza.util.Log4jUtil;
import nl.knowledgeplaza.util.pool.JdbcConnectionPool;
import nl.knowledgeplaza.util.pool.JdbcConnectionPoolFactory;

import org.apache.log4j.Logger;

/**
 * Database access layer for 'finan' reeksen and values.
 *
 */
public class FinanDAO
{
  public static final String SOURCECODE_VERSION = "$Revision: 1.2 $";

  private static Logger log4j = Log4jUtil.createLogger();

  private String iJdbcPool = null;
  private JdbcConnectionPool iJdbcConnectionPool = null;

  public FinanDAO() {
    log4j.info("FinanDAO constructor called");

    iJdbcPool = ConfigurationProperties.get().get("defaultJdbcConnectionName");
    if (log4j.isDebugEnabled())
      log4j.debug("JdbcPool=" + iJdbcPool);
    iJdbcConnectionPool = JdbcConnectionPoolFactory.getConnectionPool(iJdbcPool);

    log4j.info("FinanDAO constructor returns");
  }

  /**
   * Returns the p_reeks_id from add_reeks, or 0 when the function reports a nonzero p_result or
   * any exception is thrown. The year text must parse as an integer: "2012" is sent as 2012, while
   * text that does not parse raises NumberFormatException, which is caught here and also yields 0.
   */
  public int addEditReeks(int pFinanId, String pCat, String pJaar, String pType) {
    log4j.info("FinanDAO.addEditReeks called");
    int lReeksId = 0;

    Connection lConn = null;

    String lSql = "select * from vp_finans.add_reeks(?,?,?,?)";
    try {
      lConn = getConnection();
      Object[] params = {pFinanId , pCat , new Integer(pJaar), pType};
      JdbcUtil.JdbcMap lResult = JdbcUtil.queryAsMap(lConn, lSql, params);

      if (lResult.getInt("p_result") == 0) {

        lReeksId = lResult.getInt("p_reeks_id");

        if (log4j.isDebugEnabled())
          log4j.debug("addreeks result: reeks_id=" + lReeksId + " ,p_result=" + lResult.getInt("p_result"));

        lConn.commit();
      } else {
        lConn.rollback();
        if (log4j.isDebugEnabled())
          log4j.debug("addreeks faiked result: p_result=" + lResult.getInt("p_result"));
      }

    }
    catch (Exception e) {
      log4j.error("Could not add reeks", e);
    }
    finally {
      // Runs whether the call succeeded or not; returnConnection ignores a null connection, which
      // is what remains when borrowing itself failed.
      returnConnection(lConn);
    }

    log4j.info("FinanDAO.addEditReeks returned");

    return lReeksId;
  }

  /**
   * Returns p_value_id on success, and 0 on a nonzero p_result or an exception, in the same way as
   * addEditReeks.
   */
  public int addEditValue(int pReeksId, String pCode, double pValue, int pLevel) {
    log4j.info("FinanDAO.addEditValue called");

    int lValId = 0;
    Connection lConn = null;
    String lSql = "select * from vp_finans.add_value(?,?,?,?)";
    try {
      lConn = getConnection();
      // The double is sent as a Float, so it is narrowed to single precision before it reaches the
      // database.
      Object[] params = {pReeksId , pCode ,  new Float(pValue), pLevel};
      JdbcUtil.JdbcMap lResult = JdbcUtil.queryAsMap(lConn, lSql, params);

      if (lResult.getInt("p_result") == 0) {

        lValId = lResult.getInt("p_value_id");

        if (log4j.isDebugEnabled())
          log4j.debug("addreeks result: value_id=" + lValId + " ,p_result=" + lResult.getInt("p_result"));

        lConn.commit();
      } else {
        lConn.rollback();
        if (log4j.isDebugEnabled())
          log4j.debug("addreeks faiked result: p_result=" + lResult.getInt("p_result"));
      }

    }
    catch (Exception e) {
      log4j.error("Could not add value", e);
    }
    finally {
      returnConnection(lConn);
    }

    log4j.info("FinanDAO.addEditValue returns");


    return lValId;
  }

  private Connection getConnection()
  {
    log4j.info("FinanDAO.getConnection called");
    Connection lConn = null;
    if (log4j.isDebugEnabled())
      log4j.debug("Borrowing connection from pool");
    lConn = iJdbcConnectionPool.borrowConnection();
    log4j.info("FinanDAO.getConnection returns, value=" + lConn);
    return lConn;
  }

  private void returnConnection(Connection lConn) {
    log4j.info("FinanDAO.returnConnection called, conn=" + lConn);
    if (lConn != null) {
      if (log4j.isDebugEnabled())
        log4j.debug("Returning connection from pool");
      iJdbcConnectionPool.returnConnection(lConn);
    }
  }

}
