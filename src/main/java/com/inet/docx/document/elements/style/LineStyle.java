package com.inet.docx.document.elements.style;

/**
 * The style of a line: border, underline or shape outline.
 */
public enum LineStyle {
  NIL, NONE, SINGLE, DOUBLE;

  /**
   * @return the number of parallel strokes of the line
   */
  public int getLineCount() {
    throw new UnsupportedOperationException();
  }

  /**
   * @param style a DrawingML prstDash token, or "" for none
   * @return the line style
   */
  public static LineStyle getStyle(String style) {
    throw new UnsupportedOperationException();
  }
}
