package nl.knowledgeplaza.util;

import java.io.IOException;
import java.io.InputStream;
import java.util.Properties;

/**
 * Stand-in for the KnowledgePlaza utility library's ConfigurationProperties (not available):
 * the settings of configuration.properties on the classpath; a system property of the same
 * name takes precedence.
 */
public class ConfigurationProperties
{
  private static ConfigurationProperties iInstance = null;
  private Properties iProperties = new Properties();

  private ConfigurationProperties() {
    try (InputStream lIn = ConfigurationProperties.class.getResourceAsStream("/configuration.properties")) {
      iProperties.load(lIn);
    }
    catch (IOException e) {
      throw new IllegalStateException("Could not read configuration.properties", e);
    }
  }

  public static synchronized ConfigurationProperties get() {
    if (iInstance == null)
      iInstance = new ConfigurationProperties();
    return iInstance;
  }

  public String get(String pKey) {
    return System.getProperty(pKey, iProperties.getProperty(pKey));
  }
}
