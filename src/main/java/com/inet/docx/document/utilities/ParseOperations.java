/*
 * Provides small parsers for the values found in VML and CSS style strings, built on UnitNumber.
 */
package com.inet.docx.document.utilities;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Parses values of VML and CSS style strings.
 */
public class ParseOperations {

  /**
   * @param cssLength a CSS length such as "12pt", "1in", "2cm", "5mm", "10px"; px and numbers without unit count 15 twips
   * @return the length in twips, 0 for null
   */
  public static double handleValues(String cssLength) {
    // 15 twips per pixel is 0.75 pt, the CSS pixel at 96 dpi. So "10px" gives 150 and "12pt" gives
    // 240.
    return cssLength == null ? 0 : new UnitNumber(cssLength, 15.0).toTwips();
  }

  /**
   * @return the trimmed keys and values of "key:value" entries; entries without separator are skipped
   */
  public static Map<String, String> splitKeyValuePairs(String[] entries, char separator) {
    // Insertion order is kept, and a repeated key keeps its first position with the last value.
    // Only the first separator splits, so "a:b:c" maps "a" to "b:c".
    Map<String, String> result = new LinkedHashMap<>();
    for (String entry : entries) {
      int i = entry.indexOf(separator);
      if (i >= 0) {
        result.put(entry.substring(0, i).trim(), entry.substring(i + 1).trim());
      }
    }
    return result;
  }
}
