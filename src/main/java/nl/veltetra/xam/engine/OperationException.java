package nl.veltetra.xam.engine;

/**
 * An operation that does not exist or fails.
 */
public class OperationException extends Exception
{
  private static final long serialVersionUID = 1L;

  /**
   * The cause is null for an unknown operation name and is the SQLException when the query fails.
   */
  public OperationException(String pMessage, Throwable pCause) {
    super(pMessage, pCause);
  }
}
