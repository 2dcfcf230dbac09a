package nl.knowledgeplaza.util;

/**
 * Stand-in for the KnowledgePlaza utility library's StringUtil (not available).
 */
public class StringUtil
{
  /**
   * Keeps only the characters of pString that occur in pAllowed.
   */
  public static String filter(String pString, String pAllowed) {
    StringBuilder lResult = new StringBuilder();
    for (char lChar : pString.toCharArray()) {
      if (pAllowed.indexOf(lChar) >= 0)
        lResult.append(lChar);
    }
    return lResult.toString();
  }
}
