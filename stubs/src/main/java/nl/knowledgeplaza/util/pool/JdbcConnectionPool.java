package nl.knowledgeplaza.util.pool;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.SQLException;
import java.util.ArrayDeque;
import java.util.Deque;

import nl.knowledgeplaza.util.ConfigurationProperties;
import nl.knowledgeplaza.util.Log4jUtil;

import org.apache.log4j.Logger;

/**
 * Stand-in for the KnowledgePlaza utility library's JdbcConnectionPool (not available).
 * Connections are opened from the settings &lt;name&gt;.url, &lt;name&gt;.user and &lt;name&gt;.password,
 * with auto-commit off. A returned connection is rolled back and kept open for the next borrower.
 */
public class JdbcConnectionPool
{
  private static Logger log4j = Log4jUtil.createLogger();

  private String iName = null;
  private Deque<Connection> iIdle = new ArrayDeque<Connection>();

  JdbcConnectionPool(String pName) {
    iName = pName;
  }

  public synchronized Connection borrowConnection() {
    if (!iIdle.isEmpty())
      return iIdle.pop();
    ConfigurationProperties lConfig = ConfigurationProperties.get();
    try {
      Connection lConn = DriverManager.getConnection(lConfig.get(iName + ".url"),
          lConfig.get(iName + ".user"), lConfig.get(iName + ".password"));
      lConn.setAutoCommit(false);
      return lConn;
    }
    catch (SQLException e) {
      throw new IllegalStateException("Could not connect pool " + iName, e);
    }
  }

  public synchronized void returnConnection(Connection pConn) {
    try {
      pConn.rollback();
      iIdle.push(pConn);
    }
    catch (SQLException e) {
      log4j.warn("Dropping broken connection", e);
    }
  }
}
