/*
 * Turns a run's font settings into a sized java.awt font and measures strings with it in twips, 20
 * to the point. The constructor settles everything once: it reduces the size for sub- and
 * superscript, derives a second, smaller font for small caps, zeroes spacing and scale for hidden
 * text, and takes the line metrics that FontDimensions carries. getTextLength only reads these
 * fields, so one instance serves every string of the same run formatting.
 */
package com.inet.docx.document.paragraph;

import com.inet.docx.document.elements.style.RenderFont;

import java.awt.Font;
import java.awt.font.FontRenderContext;
import java.awt.font.LineMetrics;

import org.openxmlformats.schemas.officeDocument.x2006.sharedTypes.STVerticalAlignRun;

/**
 * Measures text of one font in twips.
 */
public class StringLayouter {

  /**
   * This is an identity transform with antialiasing and fractional metrics, so advances are not
   * rounded to whole pixels.
   */
  private static final FontRenderContext FRC = new FontRenderContext(null, true, true);

  private final Font font;

  /** The font of lower case letters with small caps, else null. */
  private final Font smallFont;

  private final double spacing;

  private final double scale;

  private final FontDimensions dimensions;

  /**
   * @param renderFont the font with size, spacing, scale, small caps and vertical alignment
   * @param baseFont the java.awt font of the family and style, of any size
   */
  public StringLayouter(RenderFont renderFont, Font baseFont) {
    float size = renderFont.getFontSize();
    STVerticalAlignRun.Enum align = renderFont.getVerticalAlign();
    if (align == STVerticalAlignRun.SUPERSCRIPT || align == STVerticalAlignRun.SUBSCRIPT) {
      // Sub- and superscript use two thirds of the size, so 12 pt becomes 8 pt.
      size *= 2 / 3f;
    }
    font = baseFont.deriveFont(size);
    // Small caps draw lower case letters as capitals at 80 % of the already reduced size. Null
    // here selects the single-font path in getTextLength.
    smallFont = renderFont.isSmallCaps() ? baseFont.deriveFont(size * 0.8f) : null;
    // hidden text takes no room
    spacing = renderFont.isInvisible() ? 0 : renderFont.getSpacingValue();
    scale = renderFont.isInvisible() ? 0 : renderFont.getTextScale();
    // "Xg" has both a capital and a descender. The metrics are in points for a font sized in
    // points, so multiplying by 20 gives twips, and the row height includes the leading.
    LineMetrics lm = font.getLineMetrics("Xg", FRC);
    dimensions = new FontDimensions((lm.getAscent() + lm.getDescent() + lm.getLeading()) * 20, lm.getAscent() * 20, lm.getDescent() * 20);
  }

  /**
   * @param text the text
   * @return the advance width of the text in twips, with character spacing and text scale
   */
  public double getTextLength(String text) {
    double width = 0;
    if (smallFont == null) {
      width = width(font, text);
    } else {
      // lower case letters are drawn as smaller capitals
      int start = 0;
      // Splits the text into stretches of lower case and other characters. A stretch ends where
      // the case changes or the text ends, and lower case stretches are measured upper-cased in
      // smallFont. For "Ab", "A" is measured with font and then "b" as "B" with smallFont. An
      // empty text never enters the loop.
      for (int i = 1; i <= text.length(); i++) {
        boolean lower = Character.isLowerCase(text.charAt(start));
        if (i == text.length() || Character.isLowerCase(text.charAt(i)) != lower) {
          String part = text.substring(start, i);
          width += lower ? width(smallFont, part.toUpperCase()) : width(font, part);
          start = i;
        }
      }
    }
    // Converts points to twips, applies the text scale, then adds the spacing once per character.
    return width * 20 * scale + spacing * text.length();
  }

  private static double width(Font font, String text) {
    return font.getStringBounds(text, FRC).getWidth();
  }

  public FontDimensions getFontDimensions() {
    return dimensions;
  }

  /**
   * @return the font as drawn, in points (sub- and superscript already reduced)
   */
  public Font getFont() {
    return font;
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
