package com.inet.docx.document.utilities;

import java.util.Map;

/**
 * Parses values of VML and CSS style strings.
 */
public class ParseOperations {

  /**
   * @param cssLength a CSS length, may be null
   * @return the length in twips, 0 for null
   */
  public static double handleValues(String cssLength) {
    throw new UnsupportedOperationException();
  }

  public static Map<String, String> splitKeyValuePairs(String[] entries, char separator) {
    throw new UnsupportedOperationException();
  }
}
