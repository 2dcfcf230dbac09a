/*
 * Looks up an operation's SQL by name in the properties it was built with, and each call wraps
 * that SQL, with the shared connection pool, in a new Operation.
 */
package nl.veltetra.xam.engine;

import java.util.Properties;

import nl.knowledgeplaza.util.pool.JdbcConnectionPool;

/**
 * A XAM dataset: its operations by name.
 */
public class Dataset
{
  private JdbcConnectionPool iJdbcConnectionPool = null;
  private Properties iOperations = null;

  Dataset(JdbcConnectionPool pJdbcConnectionPool, Properties pOperations) {
    iJdbcConnectionPool = pJdbcConnectionPool;
    iOperations = pOperations;
  }

  public Operation getOperation(String pName) throws OperationException {
    String lSql = iOperations.getProperty(pName);
    // An unknown name fails here, before any connection is used; the exception has no cause
    // because nothing underneath failed.
    if (lSql == null)
      throw new OperationException("Unknown operation: " + pName, null);
    return new Operation(iJdbcConnectionPool, lSql);
  }
}
