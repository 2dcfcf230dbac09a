package nl.knowledgeplaza.util.pool;

import java.util.HashMap;
import java.util.Map;

/**
 * Stand-in for the KnowledgePlaza utility library's JdbcConnectionPoolFactory (not available):
 * one pool per name.
 */
public class JdbcConnectionPoolFactory
{
  private static Map<String, JdbcConnectionPool> iPools = new HashMap<String, JdbcConnectionPool>();

  public static synchronized JdbcConnectionPool getConnectionPool(String pName) {
    return iPools.computeIfAbsent(pName, JdbcConnectionPool::new);
  }
}
