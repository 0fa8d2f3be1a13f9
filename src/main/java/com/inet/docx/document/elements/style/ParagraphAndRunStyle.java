package com.inet.docx.document.elements.style;

import com.inet.docx.document.elements.subelements.BorderLines;

import org.openxmlformats.schemas.wordprocessingml.x2006.main.STJc;

/**
 * A paragraph or run style (w:style) with its basedOn chain down to the document defaults.
 */
public class ParagraphAndRunStyle {

  /**
   * Fills unset values of the style from the given default style.
   * @param style the style
   * @param defaultStyle the style it inherits from, may be null
   * @return the merged style
   */
  public static ParagraphAndRunStyle mergeStyles(ParagraphAndRunStyle style, ParagraphAndRunStyle defaultStyle) {
    throw new UnsupportedOperationException();
  }

  public ParagraphAndRunStyle getDefaultStyle() {
    throw new UnsupportedOperationException();
  }

  public Boolean getContextualSpacing() {
    throw new UnsupportedOperationException();
  }

  public Boolean getWidowControl() {
    throw new UnsupportedOperationException();
  }

  public String getName() {
    throw new UnsupportedOperationException();
  }

  public STJc.Enum getHorAlign() {
    throw new UnsupportedOperationException();
  }

  public TextFrame getTextFrame() {
    throw new UnsupportedOperationException();
  }

  public BorderLines getBorder() {
    throw new UnsupportedOperationException();
  }

  public Spacing getParagraphSpacing(boolean withDefaults) {
    throw new UnsupportedOperationException();
  }

  public RunRenderInformations getTextRenderInformations() {
    throw new UnsupportedOperationException();
  }
}
