package nl.veltetra.xam.engine;

import java.io.IOException;
import java.io.InputStream;
import java.util.Properties;

import nl.knowledgeplaza.util.ConfigurationProperties;
import nl.knowledgeplaza.util.Log4jUtil;
import nl.knowledgeplaza.util.pool.JdbcConnectionPoolFactory;

import org.apache.log4j.Logger;

/**
 * Engine that gives access to the XAM datasets. A dataset is the definition file
 * xam/&lt;name&gt;.properties on the classpath: one operation per key, its SQL as value,
 * with :name placeholders for the parameters.
 */
public class XamEngine
{
  private static Logger log4j = Log4jUtil.createLogger();

  public Dataset getDataset(String pName) throws DatasetException {
    log4j.info("XamEngine.getDataset called, name=" + pName);

    Properties lOperations = new Properties();
    // The leading slash makes the path absolute on the classpath; the name is used as is, so "a/b"
    // reads xam/a/b.properties.
    try (InputStream lIn = XamEngine.class.getResourceAsStream("/xam/" + pName + ".properties")) {
      // A missing resource gives a null stream, which try-with-resources does not close; this
      // exception is no IOException, so the catch below leaves it alone.
      if (lIn == null)
        throw new DatasetException("Unknown dataset: " + pName, null);
      lOperations.load(lIn);
    }
    catch (IOException e) {
      throw new DatasetException("Could not read dataset: " + pName, e);
    }
    // The pool name is read again on every call.
    String lJdbcPool = ConfigurationProperties.get().get("defaultJdbcConnectionName");
    return new Dataset(JdbcConnectionPoolFactory.getConnectionPool(lJdbcPool), lOperations);
  }
}
