/*
 * An immutable value that holds a list label's text together with the font and colours it is drawn
 * in, all set once in the constructor.
 */
package com.inet.docx.document.elements.subelements;

import com.inet.docx.document.elements.style.RenderFont;

import java.awt.Color;

/**
 * The label of a numbered or bulleted paragraph.
 */
public class NumberingInfo {

  /**
   * The label as already formatted; nothing here computes it from the numbering level.
   */
  private final String displayText;

  private final RenderFont font;

  /**
   * Null colours are kept as given; the class applies no default.
   */
  private final Color fontColor;

  private final Color bgColor;

  /**
   * @param displayText the label, e.g. "1.2." or a bullet
   * @param font the font of the label
   * @param fontColor the text colour, may be null
   * @param bgColor the background colour, may be null
   */
  public NumberingInfo(String displayText, RenderFont font, Color fontColor, Color bgColor) {
    this.displayText = displayText;
    this.font = font;
    this.fontColor = fontColor;
    this.bgColor = bgColor;
  }

  public String getDisplayText() {
    return displayText;
  }

  public RenderFont getFont() {
    return font;
  }

  public Color getFontColor() {
    return fontColor;
  }

  public Color getBgColor() {
    return bgColor;
  }
}
