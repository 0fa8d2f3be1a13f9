/*
 * Paragraph element for a hard break; it reduces the WordprocessingML break type to page, column
 * or line break (textWrapping) and keeps the run's font.
 */
package com.inet.docx.document.elements.subelements;

import com.inet.docx.document.elements.style.RenderFont;

import org.openxmlformats.schemas.wordprocessingml.x2006.main.STBrType;

/**
 * A page, column or line break.
 */
public class Break extends ParagraphElement {

  /**
   * The kinds of breaks.
   */
  public enum BreakType {
    /**
     * The constant names are lower case and match the w:type attribute values.
     */
    page, column, textWrapping
  }

  private final BreakType type;

  /**
   * @param type the break type, null (w:cr) for a line break
   * @param renderFont the font
   */
  public Break(STBrType.Enum type, RenderFont renderFont) {
    super(renderFont);
    // Only PAGE and COLUMN are mapped; null and every other STBrType value, including textWrapping
    // itself, become a line break.
    if (type == STBrType.PAGE) {
      this.type = BreakType.page;
    } else if (type == STBrType.COLUMN) {
      this.type = BreakType.column;
    } else {
      this.type = BreakType.textWrapping;
    }
  }

  @Override
  public ParagraphElementType getElementType() {
    return ParagraphElementType.Break;
  }

  public BreakType getType() {
    return type;
  }
}
