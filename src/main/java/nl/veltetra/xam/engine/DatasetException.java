package nl.veltetra.xam.engine;

/**
 * A dataset that does not exist or cannot be read.
 */
public class DatasetException extends Exception
{
  private static final long serialVersionUID = 1L;

  /**
   * The cause is null when the definition file does not exist.
   */
  public DatasetException(String pMessage, Throwable pCause) {
    super(pMessage, pCause);
  }
}
