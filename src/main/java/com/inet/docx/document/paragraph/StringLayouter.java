package com.inet.docx.document.paragraph;

import java.awt.Font;

/**
 * Measures text of one font in twips.
 */
public class StringLayouter {

  public double getTextLength(String text) {
    throw new UnsupportedOperationException();
  }

  public FontDimensions getFontDimensions() {
    throw new UnsupportedOperationException();
  }

  public Font getFont() {
    throw new UnsupportedOperationException();
  }

  /**
   * The vertical dimensions of a font in twips.
   */
  public static class FontDimensions {

    private final double rowHeight;

    private final double baselineHeight;

    private final double descent;

    public FontDimensions(double rowHeight, double baselineHeight, double descent) {
      this.rowHeight = rowHeight;
      this.baselineHeight = baselineHeight;
      this.descent = descent;
    }

    public double getRowHeight() {
      return rowHeight;
    }

    public double getBaselineHeight() {
      return baselineHeight;
    }

    public double getDescent() {
      return descent;
    }
  }
}
