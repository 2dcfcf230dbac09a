package nl.knowledgeplaza.util;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;

/**
 * Stand-in for the KnowledgePlaza utility library's FileUtil (not available).
 */
public class FileUtil
{
  /**
   * The content of the file as UTF-8 text; FileNotFoundException when it does not exist.
   */
  public static String readIntoString(File pFile) throws IOException {
    try (InputStream lIn = new FileInputStream(pFile)) {
      return new String(lIn.readAllBytes(), StandardCharsets.UTF_8);
    }
  }
}
