/*
 * An element with no text that only carries a font, so an empty paragraph can still be given a
 * line height.
 */
package com.inet.docx.document.elements.subelements;

import com.inet.docx.document.elements.style.RenderFont;

/**
 * A text row without text, so that an empty paragraph still has a line height.
 */
public class EmptyRow extends ParagraphElement {

  public EmptyRow(RenderFont renderFont) {
    super(renderFont);
  }

  @Override
  public ParagraphElementType getElementType() {
    return ParagraphElementType.EmptyRow;
  }
}
