package nl.knowledgeplaza.util;

import org.apache.log4j.Logger;

/**
 * Stand-in for the KnowledgePlaza utility library's Log4jUtil (not available): gives the
 * log4j logger named after the class that asks for it.
 */
public class Log4jUtil
{
  public static Logger createLogger() {
    return Logger.getLogger(StackWalker.getInstance(StackWalker.Option.RETAIN_CLASS_REFERENCE).getCallerClass());
  }
}
