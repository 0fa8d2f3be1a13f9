/*
 * Bundles the look of one line, such as a border or an underline, as an immutable value: colour,
 * pattern, heavy flag, width and distance. Equality and hash cover all five fields, so equal lines
 * compare as equal and work as map keys, for example inside RenderFont.
 */
package com.inet.docx.document.elements.style;

import java.awt.Color;
import java.util.Objects;

/**
 * The properties of a line: colour, style, width and distance in twips.
 */
public class LineProperties {

  private final Color color;

  private final LineStyle style;

  private final boolean heavy;

  private final int width;

  private final int space;

  public LineProperties(Color color, LineStyle style, boolean heavy, int width, int space) {
    this.color = color;
    this.style = style;
    this.heavy = heavy;
    this.width = width;
    this.space = space;
  }

  public Color getColor() {
    return color;
  }

  public LineStyle getStyle() {
    return style;
  }

  public boolean isHeavy() {
    return heavy;
  }

  public int getWidth() {
    return width;
  }

  public int getSpace() {
    return space;
  }

  /**
   * @param lineStyle the style to test
   * @return true if this line has the given style
   */
  public boolean isLineStyle(LineStyle lineStyle) {
    // Identity comparison is enough for enum constants.
    return style == lineStyle;
  }

  @Override
  public boolean equals(Object obj) {
    if (!(obj instanceof LineProperties)) {
      return false;
    }
    LineProperties other = (LineProperties) obj;
    // The colour may be null, and Objects.equals treats two null colours as equal.
    return Objects.equals(color, other.color) && style == other.style && heavy == other.heavy && width == other.width && space == other.space;
  }

  @Override
  public int hashCode() {
    return Objects.hash(color, style, heavy, width, space);
  }
}
